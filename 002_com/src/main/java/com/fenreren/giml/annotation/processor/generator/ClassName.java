/*
 * Holds, as string constants, the fully qualified names of the description API types and the JDK
 * classes that generated code refers to, so each name is spelled in one place. The class holds
 * only constants and cannot be instantiated.
 */
package com.fenreren.giml.annotation.processor.generator;

/**
 * Fully qualified names of the classes the generated sources use. Each constant reaches the templates, by its field name,
 * in the map named <code>classes</code>.
 */
public final class ClassName {
	/**
	 * Names of the runtime description API, which the generated descriptions implement or call.
	 */
	public static final String GIML_DESCRIPTION = "com.fenreren.giml.description.Description";
	public static final String GIML_DESCRIPTIONFACTORY = "com.fenreren.giml.description.DescriptionFactory";
	public static final String GIML_DESCRIPTIONPACKAGE = "com.fenreren.giml.description.DescriptionPackage";
	public static final String GIML_TYPE = "com.fenreren.giml.description.Type";
	public static final String STRING = "java.lang.String";
	public static final String CLASS = "java.lang.Class";
	public static final String ILLEGALARGUMENTEXCEPTION = "java.lang.IllegalArgumentException";
	public static final String REFLECTIVEOPERATIONEXCEPTION = "java.lang.ReflectiveOperationException";
	public static final String INPUTSTREAM = "java.io.InputStream";
	public static final String STRINGWRITER = "java.io.StringWriter";
	public static final String URLDECODER = "java.net.URLDecoder";
	public static final String STANDARDCHARSETS = "java.nio.charset.StandardCharsets";
	public static final String ARRAYS = "java.util.Arrays";
	public static final String COLLECTION = "java.util.Collection";
	public static final String MAP = "java.util.Map";

	/**
	 * Private so no instance can be made; the class only holds its constants.
	 */
	private ClassName() {
	}
}
