/*
 * Registers an EjStyleDescription with StyleDescriptionFactory when loadDescriptions is called, so
 * the factory can offer the ej.style description.
 */
package com.fenreren.giml.cssgenerator;

import com.fenreren.giml.description.StyleDescriptionFactory;
import com.fenreren.giml.description.StyleDescriptionPackage;

/**
 * Adds the ej.style description to the StyleDescriptionFactory.
 */
public class EjStyleDescriptionPackage implements StyleDescriptionPackage {

	@Override
	public void loadDescriptions() {
		StyleDescriptionFactory.addDescription(new EjStyleDescription());
	}
}
