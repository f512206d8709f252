package com.fenreren.giml.description;

import java.io.StringWriter;
import java.util.LinkedHashMap;

/**
 * Unlike Description, these are not keyed by tag: StyleDescriptionFactory keeps them in a list, in
 * registration order.
 */
public interface StyleDescription {

	// global

	/**
	 * Returns the name of the Java class described by this StyleDescription.
	 * 
	 * @return the name of the Java class described by this StyleDescription.
	 */
	String getClassName();

	// style initialization

	/**
	 * Generates part of method code that applies the style to an element.
	 * 
	 * @param id String identifying the Java variable which holds the element.
	 * @param attributes Map of the attributes of the element.
	 * @param writerStyleSheetDeclarations StringWriter on which the code is generated.
	 */
	void generateStyle(String id, LinkedHashMap<String,String> attributes, StringWriter writerStyleSheetDeclarations);

}
