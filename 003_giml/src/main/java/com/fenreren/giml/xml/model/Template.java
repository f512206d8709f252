package com.fenreren.giml.xml.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Specific structural syntax checking capable template type of the Giml configuration file.<br>
 * Templates lets to avoid repeating a part of the configuration (ex: widget graphics), and to instantiate it differently
 * (ex. a gauge with a different background, or line color).
 * <p>
 * The hypothesis is that the template declaration node must have a "name-like" attribute (given by the caller), for
 * instance:
 * 
 * <pre>
 * <code>
 * &lt;template name="T1"&gt;
 * ...
 * &lt;/template&gt;
 * </code>
 * </pre>
 * <p>
 * An instance template has a given structure, such as:
 * 
 * <pre>
 * <code>
 * &lt;T1 p0="$[parameter_0]$" p1="text_$[parameter_1]$;45" id="123" onclick="my.function($[parameter_2]$);"&gt;
 * 		&lt;!-- may contain data content linked with the template content node(s) --&gt;
 * 		&lt;content id="value1"&gt;
 * 			&lt;Item id="i1"/&gt;
 * 		&lt;/content&gt;
 * &lt;/T1&gt;
 * </code>
 * </pre>
 * <p>
 * The template content (along with optional parameterized values) looks like:
 * 
 * <pre>
 * <code>
 * &lt;template name="T1"&gt;
 * 		&lt;!-- parameters are specified within the prefix/suffix strings,
 * 			 for instance, with prefix = "$[" and suffix = "]$", 
 * 			 one can define the following parameters: "parameter_0" and "parameter_1" --&gt;
 * 		&lt;page param="$[parameter_0]$" title="my page title"&gt;
 * 			&lt;layout title="$[parameter_1]$"&gt;
 * 				&lt;Item id="toto" 
 * 					  hidden="$[parameter_1]$" 
 * 					  onClick="my.callback.$[parameter_2]$;"&gt;
 * 				&lt;!-- within the data content of a template node, other
 * 					 templates may also be instantiated --&gt;
 * 				&lt;T2 c0="constant 0" c1="$[parameter_0]"&gt;
 * 					&lt;!-- the contents of templates to instantiate come 
 * 						 from a specific 'content-tag' element, whose 
 * 						 attribute determines the content to instantiate --&gt;
 * 					&lt;content id="valueX" /&gt;
 * 				&lt;/T2&gt;
 * 			&lt;/layout&gt;
 * 		&lt;/page&gt;
 * &lt;/template&gt;
 * </code>
 * </pre>
 * <p>
 * Further instantiation of the <code>&lt;T2&gt;</code> component can be done with the content-tag element and the given
 * attribute, for instance:
 * 
 * <pre>
 * <code>
 * &lt;content id="valueX"&gt;
 * 		&lt;!-- content to instantiate in template 'T2' with content id "valueX" --&gt;
 * &lt;/content&gt;
 * &lt;content id="valueY"&gt;
 * 		&lt;!-- content to instantiated in template 'T2' with content id "valueY" --&gt;
 * &lt;/content&gt;
 * </code>
 * </pre>
 * <p>
 * Example of template instantiation:
 * 
 * <pre>
 * <code>
 * 		&lt;T1 p0="param0" p1="param1" p2="param2"&gt;
 * 			&lt;content id="value1"&gt;
 * 				&lt;Item id="i1"/&gt;
 * 			&lt;/content&gt;
 * 			&lt;content id="value2"&gt;
 * 				&lt;Item id="i2"/&gt;
 * 			&lt;/content&gt;
 * 		&lt;/T1&gt;
 * 
 * 		&lt;T2 c0="constantValue1" c1="constantValue2"&gt;
 * 			&lt;content id="valueX" /&gt;
 * 		&lt;/T2&gt;
 * 
 * 		&lt;content id="i3"&gt;
 * 			&lt;Item id="i1"/&gt;
 * 		&lt;/content&gt;
 * </code>
 * </pre>
 */
public class Template
{
	private final Node _templateNode;
	private final String _templateTagName;
	private final String _templateAttributeName;
	private final String _parameterPrefix;
	private final String _parameterSuffix;
	private final String _contentTagName;
	private final String _contentAttributeName;
	private final String _contentInstantiationAttributeName;

	private final String _name;
	private final Set<String> _parameters;
	/**
	 * In a template declaration, it's a set of the available value for content tag.
	 */
	private final Set<String> _contentIds;
	private final Node _root;

	/**
	 * Constructor of a Template object from its node declaration.
	 * <p>
	 * The given Node is a node of the document, and therefore can be instantiated/referenced several times within the
	 * document, with slight differences (properties).
	 * 
	 * @param templateNode node of a template
	 * @param templateTagName name of the template declaration tag (ex. "template")
	 * @param templateNameAttributeName name of the template declaration tag's attribute (ex. "name")
	 * @param parameterPrefix prefix string for a template parameter (ex. "$[")
	 * @param parameterSuffix suffix string for a template parameter (ex. "]$")
	 * @param contentTagName name of the content tag (the one within which content from the template instantiation
	 *            replaces the parametrized content)
	 * @param contentIdAttributeName identifier of the content tag (that must match identifier in instantations
	 *            ex."id")
	 * @param contentInstantiationIdAttributeName identifier of the content tag in the template instantiation
	 * @throws NullPointerException in such case as one parameter is given null
	 * @throws IllegalArgumentException in such case as the template node is not valid
	 */
	public Template(Node templateNode, String templateTagName, String templateNameAttributeName, String parameterPrefix,
			String parameterSuffix, String contentTagName, String contentIdAttributeName, String contentInstantiationIdAttributeName)
			throws NullPointerException, IllegalArgumentException
	{
		_templateNode = templateNode;
		_name = templateNode.getAttributeValue(templateNameAttributeName);
		_templateTagName = templateTagName;
		_templateAttributeName = templateNameAttributeName;
		_parameterPrefix = parameterPrefix;
		_parameterSuffix = parameterSuffix;
		_contentTagName = contentTagName;
		_contentAttributeName = contentIdAttributeName;
		_contentInstantiationAttributeName = contentInstantiationIdAttributeName;

		// This must exist before checkTemplateNodeValidity, which fills it while walking the
		// declaration. Likewise _name is set first because that walk's error messages use it.
		_contentIds = new HashSet<String>();

		checkTemplateNodeValidity(templateNode);

		// Parameters are collected only after the structural check has passed. They come from
		// every attribute value anywhere under the declaration, including attributes of content
		// elements.
		_parameters = new HashSet<>();
		for (Node child : templateNode.getChildren())
		{
			extractTemplateParameters(child);
		}

		// The check above allows at most one child. So a declaration with no child leaves the root
		// null, and instantiate then returns null.
		if (templateNode.getChildCount() == 1)
		{
			_root = templateNode.getChildren().get(0);
		}
		else
		{
			_root = null;
		}
	}

	/**
	 * Returns the node of the template declaration (as it appeared in configuration).
	 * 
	 * @return an xml content-like Node
	 */
	public Node getTemplateNode()
	{
		return _templateNode;
	}

	/**
	 * Returns the name of the template.
	 * 
	 * @return a String
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * Returns the prefix String configured for parameters (ex. "$[")
	 * 
	 * @return a non null String
	 */
	public String getParameterPrefix()
	{
		return _parameterPrefix;
	}

	/**
	 * Returns the suffix String configured for parameters (ex. "]$")
	 * 
	 * @return a non null String
	 */
	public String getParameterSuffix()
	{
		return _parameterSuffix;
	}

	/**
	 * Returns the tag name of the template declaration.
	 * 
	 * @return a non null String
	 */
	public String getTemplateTagName()
	{
		return _templateTagName;
	}

	/**
	 * Returns the name attribute of the template declaration.
	 * <p>
	 * A template declaration is a node that has the given tag name and is defined with a given name attribute, such as:
	 * 
	 * <pre>
	 * &lt;template name="T1"&gt; ... &lt;/template&gt;
	 * </pre>
	 * 
	 * @return a non null String
	 */
	public String getTemplateTagAttributeName()
	{
		return _templateAttributeName;
	}

	/**
	 * Returns the tag name of the contents used for template invocation.
	 * 
	 * @return a non null String
	 */
	public String getContentTagName()
	{
		return _contentTagName;
	}

	/**
	 * Returns the attribute name of the contents used in template invocation.
	 * <p>
	 * That means that in the <em>content</em> of the template, nodes could appear like:
	 * 
	 * <pre>
	 * <code>
	 * 		&lt;Widget .../&gt;
	 * 		...
	 * 		&lt;contentTag id="myValue_1" &gt;
	 * 			&lt;CText value="$[parameter_0]$ bullets" /&gt;
	 * 		&lt;/contentTag&gt;
	 * 		...
	 * </code>
	 * </pre>
	 * 
	 * and an instantiation node can define contents like:
	 * 
	 * <pre>
	 * <code>
	 * 	&lt;InstantiationNode p0="101"&gt;
	 * 		...
	 * 		&lt;contentTag id="content1_id"&gt;
	 * 			&lt;Widget id="W_1" ... /&gt;
	 * 		&lt;/contentTag&gt;
	 * 		...
	 * 	&lt;/InstantiationNode&gt;
	 * </code>
	 * </pre>
	 * 
	 * @return a non null String
	 */
	public String getContentTagAttributeName()
	{
		return _contentAttributeName;
	}

	/**
	 * Returns the attribute name of the contents choosing for template instantiation.
	 * <p>
	 * That means that in the <em>content</em> of a template definition, nodes could appear like:
	 * 
	 * <pre>
	 * <code>
	 * 
	 * 		&lt;TemplateName param1="..." param2="..."&gt;
	 * 			&lt;contentTag Id="content_1_id"&gt;
	 * 				&lt;Item ... /&gt;
	 * 			&lt;/contentTag&gt;
	 * 			...
	 * 			&lt;contentTag Id="content_2_id"&gt;
	 * 				&lt;Item ... /&gt;
	 * 			&lt;/contentTag&gt;
	 * 		&lt;/TemplateName&gt;
	 * 	
	 * 		&lt;TemplateName param1="..." param2="..."&gt;
	 * 			&lt;template XXXXXX&gt;
	 * 				&lt;contentTag contentAttr="<b>content_1_id</b>" /&gt;
	 * 				&lt;contentTag contentAttr="<b>content_2_id</b>" /&gt;
	 * 			&lt;/template&gt;
	 * 		&lt;/TemplateName&gt;
	 * 	
	 * </code>
	 * </pre>
	 * 
	 * And the content provided at template instantiation time will be matched against the given content tag attribute.
	 * 
	 * @return a non null String
	 */
	public String getContentTagInstantiationAttributeName()
	{
		return _contentInstantiationAttributeName;
	}

	/**
	 * Returns the number of contents configured for the template, i.e. the number of possible contents of the
	 * declaration.
	 * 
	 * @return a positive or null value
	 */
	public int getContentCount()
	{
		return _contentIds.size();
	}

	/**
	 * Returns the list of expected content ids in template instantiations.
	 * 
	 * @return a non null unmodifiable Set of Strings
	 */
	public Set<String> getContentIds()
	{
		return Collections.unmodifiableSet(_contentIds);
	}

	/**
	 * Returns the query of the presence of a given contentId in the template content.
	 * <p>
	 * For instance, if the template has an <code>id</code> attribute:
	 * 
	 * <pre>
	 * <code>
	 * 	&lt;template name="myTemplateName"&gt;
	 * 		...
	 * 		&lt;tag name="X" contentTag_id="myId"/&gt;
	 * 	&lt;/template&gt;
	 * 
	 * 	will return true if this method is called with parameter "myId"
	 * </code>
	 * </pre>
	 * 
	 * @param value String value to be searched for
	 * @return true if the value is part of the valid contents
	 */
	public boolean hasContentId(String value)
	{
		return _contentIds.contains(value);
	}

	/**
	 * Returns the number of parameters in the template.
	 * 
	 * @return a positive or null value
	 */
	public int getParameterCount()
	{
		return _parameters.size();
	}

	/**
	 * Returns the list of parameters in the template.
	 * 
	 * @return a non null unmodifiable Set of Strings
	 */
	public Set<String> getParameters()
	{
		return Collections.unmodifiableSet(_parameters);
	}

	/**
	 * Returns whether a template has a specific parameter name.
	 * 
	 * @param name parameter (String) to be checked
	 * @return whether the parameter can be instantiated on this template
	 */
	public boolean hasParameter(String name)
	{
		return _parameters.contains(name);
	}

	/**
	 * Returns the root node of the template's content.
	 * 
	 * @return a Node for the root or null
	 */
	public Node getRoot()
	{
		return _root;
	}

	/**
	 * Returns a list of Nodes containing the instantiated content from the given node.
	 * 
	 * @param instantationNode Node of an instantiation of this template
	 * @return a list of Node, or null if the template has no content
	 * @throws IllegalArgumentException when the node does not instantiate this exact template
	 */
	public List<Node> instantiate(Node instantationNode) throws IllegalArgumentException
	{
		// The name is matched case-insensitively, whereas the declaration tag name in
		// checkTemplateNodeValidity is matched case-sensitively.
		if (!_name.equalsIgnoreCase(instantationNode.getName()))
		{
			throw new IllegalArgumentException(String.format("Wrong template instantiation name (expected '%s', found '%s')", _name, instantationNode.getName()));
		}

		Set<String> instantationNodeParameters = new HashSet<String>();
		for (Attribute attr : instantationNode.getAttributes())
		{
			instantationNodeParameters.add(attr.getName());
		}

		// This is exact set equality: every parameter must be given, and every attribute of the
		// instantiation node must be a parameter. An attribute that no template value refers to
		// makes the instantiation invalid.
		if (!_parameters.equals(instantationNodeParameters))
		{
			throw new IllegalArgumentException(String.format("Invalid parameters in template '%s' instantiation (expected '%s', found '%s')", _name, setToString(_parameters),
					setToString(instantationNodeParameters)));
		}

		// check contents
		Set<String> instantiationNodeContents = new HashSet<>();
		// Only content elements may appear directly under the instantiation node. Anything else
		// throws, even when the template has no content ids.
		for (Node child : instantationNode.getChildren())
		{
			String childName = child.getName();
			if (!_contentTagName.equalsIgnoreCase(childName))
			{
				throw new IllegalArgumentException(String.format("Template instantion child elements must be named '%s' (found '%s' in '%s' template invocation)", _contentTagName, childName,
						_name));
			}
			if (child.getAttribute(_contentInstantiationAttributeName) == null)
			{
				throw new IllegalArgumentException(String.format("Template instantiation content elements must have attribute '%s' (in '%s' template invocation)",
						_contentInstantiationAttributeName, _name));
			}
			String childContentId = child.getAttributeValue(_contentInstantiationAttributeName);
			instantiationNodeContents.add(childContentId);
		}
		if (!_contentIds.equals(instantiationNodeContents))
		{
			throw new IllegalArgumentException(String.format("Invalid content in '%s' template instantiation (expected '%s', found '%s')", _name, setToString(_contentIds),
					setToString(instantiationNodeContents)));
		}

		// Validation runs first, so an instantiation of an empty template must still carry no
		// attributes and no children. Both expected sets are empty in that case.
		if (_root == null)
		{
			return null;
		}

		List<Node> instantiationContent = instantationNode.getChildren();
		return instantiateNode(instantationNode, _root, instantiationContent);
	}

	// ******** PRIVATE OPERATIONS ********

	/**
	 * Checked whether the given node is what is expected as a template declaration node.
	 * 
	 * @param templateNode Node to be checked
	 * @throws NullPointerException in such case as one parameter is given null
	 * @throws IllegalArgumentException in such case as the template node is not valid
	 */
	private void checkTemplateNodeValidity(Node templateNode) throws NullPointerException, IllegalArgumentException
	{
		if (!_templateTagName.equals(templateNode.getName()))
		{
			throw new IllegalArgumentException(String.format("Wrong tag name for template declaration (expected '%s', found '%s')", _templateTagName, templateNode.getName()));
		}
		if (templateNode.getAttribute(_templateAttributeName) == null)
		{
			throw new IllegalArgumentException(String.format("Expecting template declaration to have attribute '%s'", _templateAttributeName));
		}
		// More than one child is rejected so that the template always has a single root to expand.
		if (templateNode.getChildCount() > 1)
		{
			throw new IllegalArgumentException(String.format("Template '%s' must have at most one child element (found %d)", templateNode.getAttributeValue(_templateAttributeName),
					templateNode.getChildCount()));
		}

		for (Node child : templateNode.getChildren())
		{
			checkAndExtractValidContentElements(child);
		}
	}

	/**
	 * Checks and extracts the valid contents from a sub-node of a template declaration.
	 * <p>
	 * One must at some point inspect all children of the template declaration to find all the node that are named as
	 * expected for contents (ex. the "content" tag names), and extract the possible contentIds found.
	 * 
	 * @param node Node to be search for a potential valid sub content
	 * @throws IllegalArgumentException if a node with the expected content tag name has not the expected attribute
	 */
	private void checkAndExtractValidContentElements(Node node) throws IllegalArgumentException
	{
		// Content tags are matched case-insensitively, at any depth under the declaration.
		if (_contentTagName.equalsIgnoreCase(node.getName()))
		{
			if (node.getAttribute(_contentAttributeName) == null)
			{
				throw new IllegalArgumentException(String.format("Template content node must have property '%s' in template '%s'", _contentAttributeName, _name));
			}
			// In a declaration a content element is only a placeholder. The nodes that replace it
			// come from the instantiation, so it must be empty.
			if (node.getChildCount() > 0)
			{
				throw new IllegalArgumentException(String.format("Template content cannot have child element in template '%s'", _name));
			}
			// Duplicate ids in the declaration collapse into one entry. Each placeholder with that
			// id is then filled with the same instantiation content.
			_contentIds.add(node.getAttributeValue(_contentAttributeName));
		}

		for (Node child : node.getChildren())
		{
			checkAndExtractValidContentElements(child);
		}
	}

	/**
	 * Tries to extract parameters from a template declaration.<br>
	 * This is a complete recursive search function.
	 * 
	 * @param templateNode Node to be searched for a parameter invocation
	 * @throws IllegalArgumentException if a syntax problem is found when parsing an invocation
	 */
	private void extractTemplateParameters(Node templateNode) throws IllegalArgumentException
	{
		for (Attribute attribute : templateNode.getAttributes())
		{
			String value = attribute.getValue();
			extractParameters(value);
		}

		for (Node child : templateNode.getChildren())
		{
			extractTemplateParameters(child);
		}
	}

	/**
	 * Searches a string for parameter invocation, with the given prefix/suffix, and extracts and checks them.
	 * 
	 * @param value String to be searched for parameter invocation
	 * @throws IllegalArgumentException if a syntax problem is found when parsing an invocation
	 */
	private void extractParameters(String value) throws IllegalArgumentException
	{
		// Prefix and suffix are matched in pairs from left to right. With prefix "$[" and suffix
		// "]$", the value "text_$[p1]$;45" has the prefix at 5 and the suffix at 9, which gives
		// "p1" from substring(7, 9). The scan then continues on ";45".
		int indexOfParameterPrefix = value.indexOf(_parameterPrefix);
		int indexOfParameterSuffix = value.indexOf(_parameterSuffix);

		while (indexOfParameterPrefix != -1 || indexOfParameterSuffix != -1)
		{
			// This throws on a suffix with no prefix before it, and on a prefix whose suffix is
			// missing, because the suffix index is then -1.
			if (indexOfParameterPrefix == -1 || indexOfParameterSuffix < indexOfParameterPrefix)
			{
				throw new IllegalArgumentException(String.format("Malformed template parameter invocation ('%s')", value));
			}
			String parameter = value.substring(indexOfParameterPrefix + _parameterPrefix.length(), indexOfParameterSuffix);

			// check syntax
			if (parameter.indexOf(_parameterPrefix) != -1 || parameter.indexOf(_parameterSuffix) != -1)
			{
				// forbidden to nest template parameters
				throw new IllegalArgumentException(String.format("Cannot invoke template parameter in another template parameter ('%s')", parameter));
			}
			if (parameter.matches(".*\\s.*")) // forbid to have space chars in parameter names
			{
				throw new IllegalArgumentException(String.format("Template parameter cannot contain space characters ('%s')", parameter));
			}

			// "$[]$" adds an empty parameter name. Names are compared case-sensitively against
			// instantiation attribute names.
			_parameters.add(parameter);
			value = value.substring(indexOfParameterSuffix + _parameterSuffix.length());
			indexOfParameterPrefix = value.indexOf(_parameterPrefix);
			indexOfParameterSuffix = value.indexOf(_parameterSuffix);
		}
	}

	/**
	 * Instantiates the given node with the given template instantiation and its content.
	 * 
	 * @param templateInstantiation Node of the template instantiation
	 * @param node Node to be instantiated
	 * @param instantiationContent instantiation content elements
	 * @return the instantiated Node objects
	 */
	private List<Node> instantiateNode(Node templateInstantiation, Node node, List<Node> instantiationContent)
	{
		// The template root itself may be a content element. Then instantiate returns the matching
		// instantiation children directly, possibly several or none.
		if (_contentTagName.equalsIgnoreCase(node.getName()))
		{
			return instantiateContentNode(templateInstantiation, node, instantiationContent);
		}
		else
		{
			return instantiateNormalNode(templateInstantiation, node, instantiationContent);
		}
	}

	/**
	 * Instantiates the specific content node with the given template instantiation.
	 * 
	 * @param templateInstantiation Node of the template instantiation
	 * @param contentNode specific node of Template declaration for content
	 * @param instantiationContent instantiation content elements
	 * @return the instantiated children of the matching instantiation content
	 */
	private List<Node> instantiateContentNode(Node templateInstantiation, Node contentNode, List<Node> instantiationContent)
	{
		List<Node> newChildren = new ArrayList<>();
		List<Node> instantationContentChildren = null;
		for (Node content : instantiationContent)
		{
			// A match is always found when reached through instantiate, because it first requires
			// the instantiation's content ids to equal this template's content ids. If several
			// instantiation content elements share an id, they collapse into one entry in that set
			// check, and here the last one in document order wins.
			if (contentNode.getAttributeValue(_contentAttributeName).equals(content.getAttributeValue(_contentInstantiationAttributeName)))
			{
				instantationContentChildren = content.getChildren();
			}
		}

		// The content element itself is dropped and replaced by its children, so this can return
		// zero, one or many nodes. That is why every instantiate method returns a List. Each child
		// is expanded again with the same parameters and content list, so its attributes are
		// substituted and nested content tags are expanded as well.
		for (Node toInstantiate : instantationContentChildren)
		{
			newChildren.addAll(instantiateNode(templateInstantiation, toInstantiate, instantiationContent));
		}

		return newChildren;
	}

	/**
	 * Instantiates the Node (non specific content node) with the given template instantiation.
	 * 
	 * @param templateInstantiation Node of the template instantiation
	 * @param node Node of the template (to be instantiated)
	 * @param instantiationContent instantiation content elements
	 * @return a list containing the single instantiated Node
	 */
	private List<Node> instantiateNormalNode(Node templateInstantiation, Node node, List<Node> instantiationContent)
	{
		// The instantiation node's attributes serve as the parameter values. instantiate has
		// already checked that their names equal the template parameters.
		Set<Attribute> parameterValues = templateInstantiation.getAttributes();
		Set<Attribute> parametrizedAttributes = new HashSet<Attribute>();
		for (Attribute templateAttribute : node.getAttributes())
		{
			parametrizedAttributes.add(getParametrizedValue(parameterValues, templateAttribute));
		}

		List<Node> parametrizedChildren = new ArrayList<>();
		for (Node child : node.getChildren())
		{
			parametrizedChildren.addAll(instantiateNode(templateInstantiation, child, instantiationContent));
		}

		List<Node> nodes = new ArrayList<Node>();
		// A new node is built for each instantiation. The declaration's nodes are only read, never
		// modified, so the same template can be instantiated any number of times.
		nodes.add(new Node(node.getName(), parametrizedAttributes, parametrizedChildren));
		return nodes;
	}

	/**
	 * Returns the value of the template attribute by replacing the parameters by the given parameterValues in that
	 * attribute value.
	 * 
	 * @param parameterValues given attributes, as a set of (name,value), where names must match the expected template
	 *            parameters
	 * @param templateAttribute template Attribute, for which the value will be searched for parameters and replaces with
	 *            values when found
	 */
	private Attribute getParametrizedValue(Set<Attribute> parameterValues, Attribute templateAttribute)
	{
		String newValue = templateAttribute.getValue();
		for (Attribute parameter : parameterValues)
		{
			String toReplace = _parameterPrefix + parameter.getName() + _parameterSuffix;
			// Every occurrence of each parameter is replaced. Values are applied one after another
			// in set iteration order, so a substituted value that itself contains "$[p1]$" is
			// replaced again only if p1 comes later. For example, p0="param0" applied to
			// "$[p0]$_x" gives "param0_x".
			newValue = newValue.replace(toReplace, parameter.getValue());
		}
		return new Attribute(templateAttribute.getName(), newValue);
	}

	/**
	 * Returns a String representation of a set of parameter names or a set of content ids.
	 * 
	 * @param parameters set of parameter names or content ids
	 */
	private String setToString(Set<String> parameters)
	{
		// Gives "[a,b]" for a two-element set, in the set's iteration order.
		StringBuilder builder = new StringBuilder();
		builder.append('[');
		for (Iterator<String> iterator = parameters.iterator(); iterator.hasNext();)
		{
			String parameter = iterator.next();
			builder.append(parameter);
			if (iterator.hasNext())
			{
				builder.append(',');
			}
		}
		builder.append(']');
		return builder.toString();
	}

	// ********		OBJECT OVERRIDES 		********
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (!(obj instanceof Template))
		{
			return false;
		}

		Template other = (Template) obj;
		// Names and configuration names compare case-insensitively, while prefix, suffix and
		// parameter names compare exactly.
		return _name.equalsIgnoreCase(other._name)
				&& _parameters.equals(other._parameters)
				&& (_root != null ? _root.equals(other._root) : other._root == null)
				&& equalsTemplateConfiguration(other) && equalsParametersConfiguration(other)
				&& equalsContentConfiguration(other);
	}

	@Override
	public int hashCode()
	{
		// Lower-casing keeps the hash consistent with the case-insensitive comparisons in equals.
		// The content configuration is left out of the hash, which still holds, since equal
		// objects agree on every field hashed here.
		return Objects.hash(_name.toLowerCase(),
				_parameters,
				_root,
				_parameterPrefix,
				_parameterSuffix,
				_templateTagName.toLowerCase(),
				_templateAttributeName.toLowerCase());
	}

	@Override
	public String toString()
	{
		// With parameters p0 and p1 and root "page" this gives
		// "T[name=T1,parameters={p0,p1},root=page]". Without a root the text ends with ",]".
		StringBuilder builder = new StringBuilder();
		builder.append("T[");
		builder.append("name=");
		builder.append(_name);
		builder.append(',');
		builder.append("parameters=");
		builder.append('{');
		for (Iterator<String> iterator = _parameters.iterator(); iterator.hasNext();)
		{
			builder.append(iterator.next());
			if (iterator.hasNext())
			{
				builder.append(',');
			}
		}
		builder.append('}');
		builder.append(',');
		if (_root != null)
		{
			builder.append("root=");
			builder.append(_root.getName());
		}
		builder.append(']');
		return builder.toString();
	}

	private boolean equalsTemplateConfiguration(Template other)
	{
		return _templateTagName.equalsIgnoreCase(other._templateTagName) && _templateAttributeName.equalsIgnoreCase(other._templateAttributeName);
	}

	private boolean equalsParametersConfiguration(Template other)
	{
		return _parameterPrefix.equals(other._parameterPrefix) && _parameterSuffix.equals(other._parameterSuffix);
	}

	private boolean equalsContentConfiguration(Template other)
	{
		return _contentTagName.equalsIgnoreCase(other._contentTagName)
				&& _contentAttributeName.equalsIgnoreCase(other._contentAttributeName)
				&& _contentInstantiationAttributeName.equalsIgnoreCase(other._contentInstantiationAttributeName);
	}
}
