package telriro;

import com.fenreren.giml.description.Description;
import com.fenreren.giml.description.DescriptionFactory;
import com.fenreren.giml.description.Type;
import com.fenreren.giml.xml.model.Attribute;
import com.fenreren.giml.xml.model.Node;

import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.stringtemplate.v4.ST;

/**
 * A <code>FactoryMethodGenerator</code> describes a generated 'GIMLFactory' method.
 * This class builds the method from a particular XML element node, using the 'GIMLFactory' template.
 *
 * The name of the generated method is based on the following rules:
 * <ul>
 * <li> The prefix 'GIMLFactory' is applied.</li>
 * <li> A '<code>_<i>name</i></code>' string follows, where '<code><i>name</i></code>' is the lowercased name of the XML element node.</li>
 * <li> After, the sorted node attributes names are added, each lowercased and prefixed by '<code>_</code>'.</li>
 * <li> Finally, depending on the content kind, the child nodes or element names are added the same way.</li>
 * </ul>
 */
public final class FactoryMethodGenerator
{
	
	/** The name of the built method */
	public final String methodName;

	/** The 'content kind' of the element node, it permits to quickly know if it has children, or not (see {@link #computeContentKind()}) */
	public final int contentKind;	
	
	/**The description of the XML element node*/
	public final Description description;
	
	//
	// Internals
	//
	/** Internal variable index used in the generated description code*/
	private int variableCounter = 0;
	
	/** The current XML element node */
	private final Node node;
	
	/** Boolean which indicates if the node has an 'id' attribute */
	private boolean hasIdAttribute;
	
	/** String template of the XML element node attributes */
	private ST attributesList;
	
	/** the generated code needs a GIMLReader instance*/
	private boolean needsGIMLReader;
	
	/**
	 * Create a new FactoryMethodGenerator instance.
	 * @param node_ the XML element node to build the method from
	 * @throws IllegalArgumentException if <code>node_</code> is <code>null</code>
	 * @throws GimlCompilerException if there is no {@link com.fenreren.giml.description.Description} for <code>node_</code>'s name
	 */
	public FactoryMethodGenerator(final Node node_) throws GimlCompilerException {
		// check parameters
		if (node_==null)
			throw new IllegalArgumentException();
		
		// init internals
		this.node = node_;
		
		// retrieves node description from the XML tag name via the DescriptionFactory class
		this.description = DescriptionFactory.getDescription(this.node.getName());
		
		// manages possible inconsistencies
		if (this.description == null)
			throw new GimlCompilerException(String.format("no description found for '%s' node", this.node.getName()));
		
		// obtains the 'kind' of element
		this.contentKind = this.computeContentKind();
		
		// builds the method name
		this.methodName = this.buildMethodName();
	} // FactoryMethodGenerator(Node)


	/**
	 * Method building the method name from the XML node tag, the sorted attributes names and, depending on the content kind,
	 * the child nodes or element names.
	 * <p/>
	 * For instance, this function will generate something like '<code>GIMLFactory_node_class_id</code>'
	 * @return the name of the generated method for this XML node
	 */
	private String buildMethodName() {
		// creates attributesList according to usable template
		this.attributesList = CodeGenerator.templates.getInstanceOf("AttributesList");
		
		// built method name
		final StringBuilder method = new StringBuilder("GIMLFactory");
		
		// appends node name
		method.append("_").append(this.node.getName().toLowerCase());
		
		// retrieves the sorted attributes of the current XML node
		final Attribute[] sortedAttributes = CompilerUtils.sortedAttributes(this.node);			
		
		// iterates on attributes names
		for (final Attribute attribute : sortedAttributes) {
			// The name is checked for 'id' in any case and is lowercased only in the method name.
			// The template list keeps the original case.
			final String attributeName = attribute.getName();

			// checks if the attributes contain an id
			if (attributeName.equalsIgnoreCase("id"))
				this.hasIdAttribute = true;
						
			// appends attribute name
			method.append("_").append(attributeName.toLowerCase());
			
			// adds the name to the attributes list
			this.attributesList.add("names", attributeName);
		}

		// adds children names to the method
		switch(this.contentKind) {
		// These cases follow the values 1 to 5 returned by computeContentKind. The constructor
		// sets that value before calling this method.
		case 1: // no element
			break;
		case 2: // single element, or ordered elements
			// Children are appended in document order, so nodes with the same children in a
			// different order get different method names.
			appendChildNames(this.node.getChildren(), method);
			break;
		case 3: // single repeatable element
			// Every child occurrence adds a suffix, so a node with three identical children ends
			// with that child name three times.
			appendChildNames(CompilerUtils.sortedChildren(this.node), method);
			break;
		case 4: // several unordered elements
		case 5:
			// The names come from the description, not from the node. Every node of this kind with
			// the same attributes gets the same method name, whichever of those children it
			// actually contains.
			appendNameParts(CompilerUtils.sortedNames(this.description.getElements()), method);
			// Kinds 4 and 5 always need a GIMLReader. createTemplate passes the flag on at the
			// end.
			this.needsGIMLReader = true;
			break;
		default:
			// Unreachable while computeContentKind returns only 1 to 5.
			throw new RuntimeException();
		}
		
		// the built method name
		return method.toString();
	} // buildMethodName()

	/**
	 * Utility method appending the names of all the nodes in 'array_', each lowercased and prefixed by a "_".
	 * @param array_ the list of nodes to process
	 * @param builder_ the target StringBuilder
	 * @return the 'builder_' parameter (for convenience)
	 */
	private static StringBuilder appendChildNames(final List array_, final StringBuilder builder_) {
		// Entries are cast to Node, so any other element type throws ClassCastException.
		for (final Object child:array_)
			builder_.append('_').append(((Node) child).getName().toLowerCase());
		
		// returns the given StringBuilder as parameter
		return builder_;
	} // appendChildNames(List, StringBuilder)
	
	/**
	 * Utility method appending all 'elementNames_', each lowercased and prefixed by a "_".
	 * @param elementNames_ the list of names to process
	 * @param builder_ the target StringBuilder
	 * @return the 'builder_' parameter (for convenience)
	 */
	private static StringBuilder appendNameParts(final String[] elementNames_, final StringBuilder builder_) {
		for (final String name:elementNames_)
			builder_.append('_').append(name.toLowerCase());
		
		// returns the given builder as parameter
		return builder_;
	} // appendNameParts(String[], StringBuilder)
	
	/**
	 * Utility method which helps to determine the 'kind' of an XML element node.<br>
	 * <br>
	 * The description provides information about how many elements may be present in a valid XML node.<br/>
	 * <p/>
	 *
	 * @return <code>1</code> if the node has no element,
	 * <code>2</code> if the node has a single element with a maximal cardinality of 1, or ordered elements,
	 * <code>3</code> if the node has a single element which may be repeated,
	 * <code>4</code> if the node has several unordered elements which may each appear at most once,
	 * <code>5</code> if the node has several unordered elements of which some may be repeated
	 */
	private int computeContentKind() {
		// gathers information on description to identify node type and parameters
		final Collection elements = this.description.getElements();
		final int children = elements.size();
		
		// children == 0 => the node will content nothing...
		if (children == 0)
			return 1;
		
		// manages single or multiple elements
		final Iterator iterator = elements.iterator();
		
		// For one element, only its cardinality decides between kinds 2 and 3. With several
		// elements, ordering is checked first, so ordered elements give kind 2 even when some
		// repeat. Otherwise the loop below starts from the first element, because the iterator has
		// not been advanced.
		if (children == 1) {
			// retrieves the element name to check its maximal cardinality
			final String elementName = (String) iterator.next(); 

			// max cardinality for this element is 1 => single element
			if (this.description.getElementMaxCardinality(elementName) == 1)
				return 2;
				
			// else - a single element which may be repeated
			return 3;
		}
		
		// the node has several ordered elements
		if (this.description.hasOrderedElements())
			return 2;

		// boolean that indicates if group is only composed of single elements
		boolean singleElementGroup = true;
		
		// checks if elements are single elements
		while (iterator.hasNext()) {
			// retrieves current element name
			final String elementName = (String) iterator.next();
			
			// not a single element but a sequence
			if (description.getElementMaxCardinality(elementName) > 1) {
				// One repeatable element is enough to make the group kind 5, so the scan stops
				// here.
				singleElementGroup = false;
				break;
			}
		}
		
		// Kind 4 only when no element has a maximal cardinality above 1.
		return singleElementGroup ? 4 : 5;
	} // computeContentKind
	
	//
	// ST building
	//

	/**
	 * Returns a string template representing 'this' content, ie the complete code to build a node with its attributes and elements.
	 * @return a string template with its parameters set
	 */
	public final ST createTemplate() {
		final String element = this.node.getName();
		final ST method = CodeGenerator.templates.getInstanceOf("GIMLFactory");
		// On the first call the receiver takes counter value 1, e.g. "var1_Button" for a "Button"
		// node. The element name keeps its case in variable names. A second call continues the
		// counter, so it produces different names.
		final String parameterName = this.nextVariableName(element);
		
		// the node itself
		method.add("methodName", this.methodName);
		// Only the node name given to the template is lowercased.
		method.add("node", element.toLowerCase());
		method.add("receiverVariable", parameterName);
		method.add("hasIdAttribute", this.hasIdAttribute);
		method.add("attributesList", this.attributesList);
		
		// adds attributes to the method
		final StringWriter writer = new StringWriter();
		// generateAttributes fills this map with lowercased attribute names and their variables.
		// generateInitialization reads it, so the attributes must be generated first.
		final Map variableNames = new HashMap();
		final String[] attributeNames=CompilerUtils.attributeNames(this.node);
		// inElement is false here, so the node's own 'id' attribute is kept only for root
		// descriptions.
		method.add("attributes", this.generateAttributes(this.node.getName(), attributeNames, variableNames, false, this.description.isRoot()));
		
		this.description.generateInitialization(parameterName, variableNames, writer);
		method.add("initializationDescriptionCode", writer.toString());
		
		// builds the method depending on the content kind
		switch(contentKind) {
		case 1:
			break;
		case 2:
			this.addChildElements(this.node.getChildren(), method, parameterName);
			break;
		case 3:
			this.addChildElements(CompilerUtils.sortedChildren(this.node), method, parameterName);
			break;
		case 4:
		case 5:
			// Kinds 4 and 5 list every element the description allows, not the node's actual
			// children.
			this.addArrayElements(method, parameterName);break;
		default:
			throw new RuntimeException();
		}
		
		//appends the need for a GIMLReader instance
		method.add("needGIMLReader", needsGIMLReader);
		return method;
	} // createTemplate()
	
	/**
	 * Builds the template of the attributes of an element, filling the map of the variables associated with them.
	 *
	 * @param element the element whose attributes should be added
	 * @param attributeNames the attributes names of the element
	 * @param variableNames the map to fill with the lowercased attribute names and their variables
	 * @param inElement true if the attributes belong to a child element
	 * @param rootMember true if the node is a root node
	 * @return the 'GenerateAttributes' template
	 */
	private ST generateAttributes(final String element, final String[] attributeNames, final Map variableNames, final boolean inElement,
								  final boolean rootMember) {
		final ST method = CodeGenerator.templates.getInstanceOf("GenerateAttributes");
		
		// An 'id' attribute, in any case, is dropped from a non-root node's own attributes and
		// kept for child elements.
		for(final String attributeName:attributeNames) {
			// the 'id' attribute is only kept for child elements and root nodes
			if (!attributeName.equalsIgnoreCase("id") ||
					inElement || rootMember) {

				// retrieves the attribute type
				final Type attributeType = CodeGenerator.attributeType(element, attributeName, this.description, inElement);
				final String readerMethod;
				
				// Byte, Short and Integer share the variable-length signed int reader. RefId
				// values are read as strings.
				switch(attributeType.getBasetype()) {
				case Boolean:
					readerMethod = "readBoolean";
					break;
				case Byte:
				case Short:
				case Integer:
					readerMethod = "readVarSInt";
					break;
				case Long:
					readerMethod = "readVarLong";
					break;
				case Float:
					readerMethod = "readFloat";
					break;
				case Double:
					readerMethod = "readDouble";
					break;
				case String:
				case RefId:
					readerMethod = "readString";
					break;
				default:
					// Any other base type has no reader and stops generation.
					throw new RuntimeException(" No GIML reader method found for the type "+attributeType.getBasetype().getName());
				}
				
				// Each kept attribute consumes one counter value, so variable numbers depend on
				// attribute order.
				final String variableName = this.nextVariableName(attributeName);
				
				// update the template and the map
				method.addAggr("attributes.{node, name, type, variableName, GIMLReaderMethod}",
						element, attributeName, attributeType.getTypeName(), variableName, readerMethod);
				// Keys are lowercased, so two names that differ only by case share one entry, and
				// the later variable wins.
				variableNames.put(attributeName.toLowerCase(), variableName);
							}
		}
		
		//appends the need for a GIMLReader instance
		if(!needsGIMLReader && attributeNames.length > 0){
        //because there are some attributes
			needsGIMLReader=true;
		}
		
		return method;
	} // generateAttributes(String, String[], Map, boolean, boolean)
	
	/**
	 * Add all array elements to an existing template.
	 *
	 * @param template_ the template to modify
	 * @param parameterName_ the name of the variable corresponding to the current description, to use in referring to it.
	 */
	private void addArrayElements(final ST template_, final String parameterName_) {
		// warns the template we should add elements...
		template_.add("hasArrayElements", true);
		
		// retrieves and sort elements names from the description
		final String[] orderedElements = CompilerUtils.sortedNames(description.getElements());
	
		// add each element
		
			for (final String element:orderedElements) {
				// retrieves and sort attributes for each element
				final String[] elementAttributes= CompilerUtils.sortedNames(description.getElementAttributes(element));
				
				// adds the element to the current template
				addElement(element, elementAttributes, template_, parameterName_);
			}
		
	} // addArrayElements
	
	/**
	 * Add child elements to an existing template.
	 *
	 * @param children_ the children of the element to add
	 * @param template_ the template to modify
	 * @param parameterName_ the name of the variable corresponding to the current description, to use in referring to it.
	 */
	private void addChildElements(final List children_, final ST template_, final String parameterName_) {
		// add each child element
		for (final Iterator iterator = children_.iterator(); iterator.hasNext();) {
			// retrieves current XML child node and its attributes
			final Node child = (Node) iterator.next();
			// Unlike kinds 4 and 5, the attributes here come from the actual child node rather
			// than from the description.
			final String[] attributesNames = CompilerUtils.attributeNames(child);
			
			// adds the element
			this.addElement(child.getName(), attributesNames, template_, parameterName_);
		}
	} // addChildElements(List, ST, String)
	
	/**
	 * Auxiliary method to add an element to the given ST template.
	 * @param element the element name
	 * @param attributesNames a list of sorted attributes names
	 * @param template_ the target template
	 * @param parameterName_ the name of the variable corresponding to the current description, in order to use it as a building parameter
	 */
	private void addElement(final String element, final String[] attributesNames, final ST template_, final String parameterName_) {
		// builds the attributes of the child
		final Map attributesVariables = new HashMap();
		
		// A fresh map per element keeps a child's attribute variables apart from the parent's.
		// inElement true keeps 'id' attributes.
		final ST attributes = this.generateAttributes(element, attributesNames, attributesVariables, true, false);
		
		// retrieves the current element type
		final String elementType = this.description.getElementType(element).getTypeName();
		
		// creates a new name for the current child variable
		final String childDescriptionName = this.nextVariableName(element);
		
		// generates the child code
		final StringWriter writer = new StringWriter();
		// The child variable is named after its attribute variables. With receiver "var1_list" and
		// one child "item" carrying "name", the names are "var2_name" and then "var3_item".
		this.description.generateChild(parameterName_, element, attributesVariables, childDescriptionName, writer);
		
		// gather all to the template
		template_.addAggr("elements.{name, type, variableName, attributes, descriptionCode}",
							element, elementType, childDescriptionName, attributes, writer.toString());
		
	} // addElement(String, String[], ST, String)

	/**
	 * Method that returns a new variable name according to the given 'name_'.<br/>
	 * <br/>
	 * 'variableCounter' is increased each time a new variable is required.
	 * @param name_ the name to base the new variable name on
	 * @return the generated variable name associated with a new index
	 */
	private String nextVariableName(final String name_) {
		// The pre-increment makes the first name end in 1, and the counter is never reset, so
		// names stay unique within one generator. For example, the third call with "label" gives
		// "var3_label".
		return new StringBuffer("var").append(++variableCounter).append('_').append(name_).toString();
	} // nextVariableName(String)
	
	/**
	 * Two 'FactoryMethodGenerator' are equal when their method names match.
	 * @param obj_ the object to compare 'this' to
	 * @return <code>true</code> if the given <code>obj_</code> is also a <code>FactoryMethodGenerator</code> instance and its method name matches this one's
	 */
	@Override
	public final boolean equals(Object obj_) {
		// not a generator
		if (obj_ == null || !(obj_ instanceof FactoryMethodGenerator))
			return false;
			
		// compares internals
		final FactoryMethodGenerator description = (FactoryMethodGenerator) obj_;
		// Generators for different nodes are equal when the tag, the attribute names and the
		// appended child or element names give the same method name.
		return this.methodName.equals(description.methodName);
	} // equals(Object)
} // end FactoryMethodGenerator
