package com.fenreren.giml.annotation.processor.generator;

/**
 * Fully qualified names of the classes the generated sources use. Each constant reaches the templates, by its field name,
 * in the map named <code>classes</code>.
 */
public final class ClassName {
	public static final String GIML_DESCRIPTIONPACKAGE = "com.fenreren.giml.description.DescriptionPackage";
	public static final String GIML_TYPE = "com.fenreren.giml.description.Type";
	public static final String STRING = "java.lang.String";

	private ClassName() {
	}
}
