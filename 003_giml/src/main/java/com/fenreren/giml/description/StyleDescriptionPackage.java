/*
 * StyleDescriptionFactory's static initializer calls loadDescriptions on each implementation that
 * ServiceLoader finds.
 */
package com.fenreren.giml.description;

public interface StyleDescriptionPackage {
	
	void loadDescriptions();

}
