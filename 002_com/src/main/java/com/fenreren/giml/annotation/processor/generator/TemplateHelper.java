/*
 * Renders generated Java sources and a service descriptor text from three StringTemplate group
 * files, each with a shared String renderer registered. The constructor loads the groups and fills
 * three lookup maps once: the constants of ClassName read by reflection, and two type-name
 * mappings. These maps are passed unchanged to the templates on every render. Each public generate
 * method builds a parameter map and hands it to generate, which fetches a named template, adds
 * every entry as an attribute and appends two line breaks to the rendered text.
 */
package com.fenreren.giml.annotation.processor.generator;

import com.fenreren.giml.annotation.processor.model.Child;
import com.fenreren.giml.annotation.processor.model.Description;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.StringRenderer;

/**
 *  Define template helper with mappings between annotation parameters and GIML API keywords, management of collections, handling of default values
 */
public class TemplateHelper {
	private static final String CLASSDESCRIPTION_TEMPLATE_PATH = "templates/classDescription.stg";
	private static final String CLASSDESCRIPTIONPACKAGE_TEMPLATE_PATH = "templates/classDescriptionPackage.stg";
	private static final String SERVICEDESCRIPTIONPACKAGE_TEMPLATE_PATH = "templates/serviceDescriptionPackage.stg";
	
	/**
	 * Names of the templates fetched from each group; each must be defined in the matching .stg
	 * file loaded above.
	 */
	private static final String TEMPLATE_CLASSDESCRIPTION = "ClassDescription";
	private static final String TEMPLATE_CLASSDESCRIPTIONPACKAGE = "ClassDescriptionPackage";
	private static final String TEMPLATE_SERVICEDESCRIPTIONPACKAGE = "ServiceDescriptionPackage";
	
	/**
	 * Attribute names passed to the templates; they must match the names the .stg templates refer
	 * to, or the templates will not see the values.
	 */
	private static final String TEMPLATE_PARAMETER_CHILDMETHODNAMES = "childMethodNames";
	private static final String TEMPLATE_PARAMETER_CLASSES = "classes";
	private static final String TEMPLATE_PARAMETER_CLASSNAME = "className";
	private static final String TEMPLATE_PARAMETER_DESCRIPTION = "description";
	private static final String TEMPLATE_PARAMETER_DESCRIPTIONS = "descriptions";
	private static final String TEMPLATE_PARAMETER_PACKAGE = "package";
	private static final String TEMPLATE_PARAMETER_TYPETOGIMLMAPPING = "typeToGimlMapping";
	private static final String TEMPLATE_PARAMETER_TYPETOJAVAMAPPING = "typeToJavaMapping";
	
	/**
	 * Key used in childMethodNames for a child whose name is empty, so such a child still gets an
	 * entry.
	 */
	private static final String DEFAULT_ELEMENT = "element";
	private static final String DOUBLE_BREAK_LINE = "\n\n";

	private final STGroup _classDescription;
	private final STGroup _classDescriptionPackage;
	private final STGroup _serviceDescriptionPackage;

	/**
	 * Built once in the constructor and shared by every render: _classes maps each ClassName field
	 * name to its value, _typeToGimlMapping maps a data type name to a GIML type constant
	 * expression, and _typeToJavaMapping maps a type name to a Java type name.
	 */
	private final Map<String, String> _classes = new HashMap<String, String>();
	private final Map<String, String> _typeToGimlMapping = new HashMap<String, String>();
	private final Map<String, String> _typeToJavaMapping = new HashMap<String, String>();

	/**
	 * Create the template helper.
	 * 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	public TemplateHelper() throws IllegalArgumentException, IllegalAccessException {
		// Load References
		_classDescription = new STGroupFile(CLASSDESCRIPTION_TEMPLATE_PATH);
		_classDescriptionPackage = new STGroupFile(CLASSDESCRIPTIONPACKAGE_TEMPLATE_PATH);
		_serviceDescriptionPackage = new STGroupFile(SERVICEDESCRIPTIONPACKAGE_TEMPLATE_PATH);

		// Create shared String renderer
		final StringRenderer renderer = new StringRenderer();

		// Register renderer
		_classDescription.registerRenderer(String.class, renderer);
		_classDescriptionPackage.registerRenderer(String.class, renderer);
		_serviceDescriptionPackage.registerRenderer(String.class, renderer);

		// Prepare usual structures using reflection
		initClasses();

		// Prepare mappings
		initTypeToGimlMapping();
		initTypeToJavaMapping();
	}

	/**
	 * Generate ClassDescription class
	 */
	public String generateClassDescription(final Description description, final String packageName, final String className) {
		// Maps each child name to the method name the template emits for it; a later child with
		// the same name overwrites the earlier entry.
		final Map<String, String> childMethodNames = new HashMap<String, String>();

		for (final Child child : description.getChildren()) {
			String methodName = child.getPrefix();
			String childName = child.getName();

			// An empty-named child is keyed as "element" and its method name is just the prefix;
			// otherwise the name is capitalised and appended, e.g. prefix "get" and name "value"
			// give "getValue".
			if (child.hasEmptyName()) {
				childName = DEFAULT_ELEMENT;
			} else {
				methodName += (childName.substring(0, 1).toUpperCase() + childName.substring(1));
			}

			childMethodNames.put(childName, methodName);
		}

		// Setup input parameters
		final Map<String, Object> parameters = new HashMap<>();
		parameters.put(TEMPLATE_PARAMETER_DESCRIPTION, description);
		parameters.put(TEMPLATE_PARAMETER_CLASSES, _classes);
		parameters.put(TEMPLATE_PARAMETER_TYPETOGIMLMAPPING, _typeToGimlMapping);
		parameters.put(TEMPLATE_PARAMETER_TYPETOJAVAMAPPING, _typeToJavaMapping);
		parameters.put(TEMPLATE_PARAMETER_PACKAGE, packageName);
		parameters.put(TEMPLATE_PARAMETER_CLASSNAME, className);
		parameters.put(TEMPLATE_PARAMETER_CHILDMETHODNAMES, childMethodNames);
		
		// Generate class
		return generate(_classDescription, TEMPLATE_CLASSDESCRIPTION, parameters);
	}
	
	public String generateClassDescriptionPackage(final List<String> descriptionClassNames, final String packageName, final String className) {
		// Setup input parameters
		final Map<String, Object> parameters = new HashMap<>();
		parameters.put(TEMPLATE_PARAMETER_DESCRIPTIONS, descriptionClassNames);
		parameters.put(TEMPLATE_PARAMETER_CLASSES, _classes);
		parameters.put(TEMPLATE_PARAMETER_PACKAGE, packageName);
		parameters.put(TEMPLATE_PARAMETER_CLASSNAME, className);
		
		// Generate class
		return generate(_classDescriptionPackage, TEMPLATE_CLASSDESCRIPTIONPACKAGE, parameters);
	}
	
	public String generateServiceDescriptionPackage(final String packageName, final String className) {
		// Setup input parameters
		final Map<String, Object> parameters = new HashMap<>();
		parameters.put(TEMPLATE_PARAMETER_PACKAGE, packageName);
		parameters.put(TEMPLATE_PARAMETER_CLASSNAME, className);
		
		// Generate class
		return generate(_serviceDescriptionPackage, TEMPLATE_SERVICEDESCRIPTIONPACKAGE, parameters);
	}

	private String generate(STGroup group, String templateName, Map<String, Object> parameters) {
		final ST template = group.getInstanceOf(templateName);
		
		// Every map entry becomes a template attribute, so one generate method serves all three
		// templates with different parameter sets.
		for (final Map.Entry<String, Object> parameter : parameters.entrySet()) {
			template.add(parameter.getKey(), parameter.getValue());
		}

		// Two line breaks are appended, so each generated text ends with a blank line.
		return template.render().concat(DOUBLE_BREAK_LINE);
	}

	/**
	 * Load details about classes using reflection
	 * 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	private void initClasses() throws IllegalArgumentException, IllegalAccessException {
						
		//	Retrieving the fields from the ClassName class 
		final Field[] declaredFields = ClassName.class.getDeclaredFields();
		
		// put all constants in class name array
		for (final Field field : declaredFields) {
			// get(null) reads a static value, and the cast relies on every declared field of
			// ClassName holding a String; the field name becomes the key the templates look up.
			_classes.put(field.getName(), (String)field.get(null));
		}
	}

	/**
	 * Setup a mapping datatype->GIMLType for GIMLTypes
	 */
	private void initTypeToGimlMapping() {
		// Each name maps to GIML_TYPE plus its upper-cased form, e.g. "integer" becomes GIML_TYPE
		// + ".INTEGER".
		final String[] simpleMapping = { "byte", "short", "integer", "long", "float", "double", "boolean", "string" };

		for (final String type : simpleMapping) {
			_typeToGimlMapping.put(type, ClassName.GIML_TYPE.concat(".").concat(type.toUpperCase()));
		}

		// Aliases: "int" maps to the same INTEGER constant as "integer", and the canonical name
		// java.lang.String maps to STRING like "string".
		_typeToGimlMapping.put("int", ClassName.GIML_TYPE.concat(".INTEGER"));
		_typeToGimlMapping.put("reference", ClassName.GIML_TYPE.concat(".REFERENCE"));
		_typeToGimlMapping.put(String.class.getCanonicalName(), ClassName.GIML_TYPE.concat(".STRING"));
	}

	/**
	 * Setup a mapping GIMLType->javaType for datatype
	 */
	private void initTypeToJavaMapping() {
		final String[] simpleMapping = { "byte", "short", "int", "long", "float", "double", "boolean" };

		for (final String type : simpleMapping) {
			// The names are already lower case, so each primitive maps to itself, e.g. "int" to
			// "int".
			_typeToJavaMapping.put(type, type.toLowerCase());
		}

		// Maps GIML-style names back to Java types: "integer" to "int", and "reference" to the
		// ClassName.STRING constant.
		_typeToJavaMapping.put("integer", "int");
		_typeToJavaMapping.put("reference", ClassName.STRING);
	}
}
