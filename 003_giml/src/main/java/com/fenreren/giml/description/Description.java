package com.fenreren.giml.description;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

public interface Description {
	// global description

	String getClassName();
	String getFriendlyName();
	String getDescription();

	InputStream getIcon16();
	InputStream getIcon24();

	boolean isRoot();

	// attributes description

	boolean isRequiredAttribute(String attribute);
	Type getAttributeType(String attribute);

	// attributes initialization

	void generateInitialization(String id, Map<String, String> attributes, StringWriter writer);
	Object newInstance(ClassLoader realm, Map<String,Object> attributes) throws ReflectiveOperationException;

	// children description

	boolean hasOrderedElements();
	String getDefaultElement();
	Collection<String> getElements();
	Type getElementAttributeType(String element, String attribute);
	Type getElementType(String element);
	int getElementMaxCardinality(String element);

	// children initialization

	void generateChild(String parentId, String childId, Map<String, String> attributes, String element, StringWriter writer);
	void addChild(ClassLoader realm, Object parent, String element, Map<String,Object> attributes, Object child) throws ReflectiveOperationException;

	// tags description
	
	Collection<String> getAttributes();
	Collection<String> getElementAttributes(String element);

	String getTag();

}
