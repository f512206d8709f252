package com.fenreren.giml.description;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

/**
 * A Description tells the GIML tooling how one tag maps to a Java class. It covers source
 * generation, where the generate methods write code into a StringWriter, and direct construction
 * through newInstance and addChild with a given ClassLoader. DescriptionFactory files each
 * Description under its tag in lower case, so lookups by tag ignore case. The names returned by
 * getElements, however, are compared exactly when GIMLModelFactory decides whether a tag without
 * its own Description is allowed under this parent. isRoot is a strict placement rule both ways:
 * an element whose Description returns true may appear only as a direct child of the module root,
 * and one returning false never may. A non-null getDefaultElement makes normalization wrap every
 * child whose name differs from it in a new, attribute-less node of that name. A null default
 * leaves children as they are. getAttributeType returns null for an attribute without a mapped
 * type, so callers must handle that case.
 */
public interface Description {
    // global description

    /**
     * Returns the name of the Java class described by this Description.
     * 
     * @return the name of the Java class described by this Description.
     */
    public String getClassName();

    /**
     * Returns the human-readable name of the element described by this Description.
     * 
     * @return the human-readable name of the element described by this Description.
     */
    public String getFriendlyName();

    /**
     * Returns the human-readable description of the element described by this Description.
     * 
     * @return the human-readable description of the element described by this Description.
     */
    public String getDescription();

    /**
     * Returns a stream on the icon of the element described by this Description.
     * 
     * @return a stream on the icon of the element described by this Description.
     */
    public InputStream getIcon16();

    /**
     * Returns a stream on the icon of the element described by this Description.
     * 
     * @return a stream on the icon of the element described by this Description.
     */
    public InputStream getIcon24();

    /**
     * Indicates whether elements described by this Description can be a document root or not.
     * 
     * @return {@code true} if the elements described by this Description can be a document root; {@code false} otherwise.
     */
    public boolean isRoot();

    // attributes description

    /**
     * Indicates whether this Description has the specified required attribute or not.
     * 
     * @param attribute the required attribute.
     * 
     * @return {@code true} if this Description has the specified required attribute; {@code false} otherwise.
     */
    public boolean isRequiredAttribute(String attribute);

    /**
     * Returns the type of the specified attribute declared in this Description. If the attribute has no mapped type, this method
     * returns null.
     * 
     * @param attribute the requested attribute.
     * 
     * @return the type of the specified attribute declared in this Description or null if the attribute has no mapped type.
     */
    public Type getAttributeType(String attribute);

    // attributes initialization

    /**
     * Generates the initialization code of the Java object corresponding to this Description.
     * 
     * @param variable the name of the variable associated to the Java object.
     * @param attributes the attributes of the object to initialize.
     * @param out the StringWriter on which initialization code is generated.
     */
    public void generateInitialization(String variable, Map<String, String> attributes, StringWriter out);

    /**
     * Creates and initializes a new object instance that is compatible with this Description.
     * 
     * @param loader the ClassLoader to use to create the object.
     * @param attributes the attributes of the object to initialize.
     * 
     * @return a new object instance that is compatible with this Description.
     * @throws ReflectiveOperationException if the object cannot be created.
     */
    public Object newInstance(ClassLoader loader, Map<String, Object> attributes) throws ReflectiveOperationException;

    // children description

    /**
     * Indicates whether the elements of this Description are ordered or not.
     * 
     * @return {@code true} if this Description has ordered elements; {@code false} otherwise.
     */
    public boolean hasOrderedElements();

    /**
     * Returns the element that should be added by default when adding a child to the element described by this Description.
     * 
     * @return the element that should be added by default when adding a child to the element described by this Description.
     */
    public String getDefaultElement();

    /**
     * Returns the collection of elements that can appears under objects instances of this Description.
     * 
     * @return the collection of elements that can appears under objects instances of this Description.
     */
    public Collection<String> getElements();

    /**
     * Returns the type of the specified attribute of the specified element.
     * 
     * @param element the element.
     * @param attribute the attribute.
     * 
     * @return the type of the specified attribute of the specified element.
     */
    public Type getElementAttributeType(String element, String attribute);

    /**
     * Returns the type of the specified element.
     * 
     * @param element the element.
     * 
     * @return the type of the specified element.
     */
    public Type getElementType(String element);

    /**
     * Returns the maximum cardinality of the specified element.
     * 
     * @param element the element.
     * 
     * @return the maximum cardinality of the specified element.
     */
    public int getElementMaxCardinality(String element);

    // children initialization

    /**
     * Generates the code to add a child to an object Java corresponding to this Description.
     * 
     * @param parentvar the name of the variable associated to the parent.
     * @param element the name of the element to add as child.
     * @param attributes the attributes of the object to initialize and to add as child.
     * @param childvar the name of the variable associated to the child.
     * @param out the StringWriter on which code is generated.
     */
    public void generateChild(String parentvar, String element, Map<String, String> attributes, String childvar, StringWriter out);

    /**
     * Adds a child to an object instance corresponding to this Description.
     * 
     * @param loader the ClassLoader to use to create the object.
     * @param parent the parent.
     * @param element the name of the element of the child in the document model.
     * @param attributes the attributes of the child.
     * @param child the child.
     * @throws ReflectiveOperationException if the child cannot be added.
     */
    public void addChild(ClassLoader loader, Object parent, String element, Map<String, Object> attributes, Object child)
            throws ReflectiveOperationException;

    // tags description

    /**
     * Returns the collection of attributes declared in this Description.
     * 
     * @return the collection of attributes declared in this Description.
     */
    public Collection<String> getAttributes();

    /**
     * Returns the attributes of the specified element.
     * 
     * @return the attributes of the specified element.
     */
    public Collection<String> getElementAttributes(String element);

    /**
     * Returns the tag of the element as it appears in a GIMLModule.
     * 
     * @return the tag of the element as it appears in a GIMLModule.
     */
    public String getTag();
}
