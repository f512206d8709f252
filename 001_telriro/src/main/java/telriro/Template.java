/*
 * Turns a declaration node into a reusable template and expands instance nodes with it. The
 * constructor checks the declaration and records the names of content slots found anywhere under
 * it. It also gathers parameter names written between the open and close markers in attribute
 * values below it. instantiate then checks that the instance's attribute names match the
 * parameters and that its children name exactly the declared slots. It then copies the single root
 * child, putting the chosen instance content in place of each slot and the instance's attribute
 * value in place of each parameter marker. No state changes after construction.
 */
package telriro;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Represents a parametric template.
 * 
 * <p><code>Template</code>s are immutable objects.
 * 
 */
public final class Template {
	/**
	 * Stored by reference as given; its only child, if any, becomes root.
	 */
	private final Node declaration;
	/**
	 * Names found between parameterOpen and parameterClose in attribute values of the
	 * declaration's descendants; an instance's attribute names must equal this set exactly.
	 */
	private final Set parameters;
	/**
	 * The declaration's only child, or null when it has none; resolution starts here.
	 */
	private final Node root;

	/**
	 * Value of nameAttribute on the declaration; instances are matched against it ignoring case.
	 */
	private final String name;
	
	/**
	 * Markers around a parameter name in attribute values: with ${ and } the text ${color} names
	 * the parameter color.
	 */
	private final String parameterOpen;
	private final String parameterClose;
	
	private final String declarationTag;
	private final String nameAttribute;
	
	/**
	 * contentTag marks slot nodes in the declaration and the content children of an instance;
	 * contentAttribute names a slot in the declaration, and instanceAttribute picks the slot on an
	 * instance child.
	 */
	private final String contentTag;
	private final String contentAttribute;
	private final String instanceAttribute;

	/**
	 * Slot names, taken from contentAttribute values by validateContent, filled only during
	 * construction.
	 */
	private final Set contentNames;

	/** Creates a <code>Template</code> from the given template declaration node. */
	public Template(Node declaration, String declarationTag, String nameAttribute, String parameterOpen, String parameterClose,
                        String contentTag, String contentAttribute, String instanceAttribute) {
		Iterator it;

		// Copy tag and attribute names
		this.declaration = declaration;
		// Read before validation so that messages from validateContent can use it; a missing name
		// attribute gives null here, and validateDeclaration then throws.
		this.name = (String) this.declaration.getAttributeValue(nameAttribute);
		this.declarationTag = declarationTag;
		this.nameAttribute = nameAttribute;
		this.parameterOpen = parameterOpen;
		this.parameterClose = parameterClose;
		this.contentTag = contentTag;
		this.contentAttribute = contentAttribute;
		this.instanceAttribute = instanceAttribute;
		// Must exist before validateDeclaration runs, because validateContent adds to it.
		this.contentNames = new HashSet();

		validateDeclaration(declaration);
		
		// Only the children are scanned, so markers in the declaration's own attributes, such as
		// its name, do not become parameters.
		this.parameters = new HashSet();
		for (it = declaration.getChildren().iterator(); it.hasNext();) {
			Node child = (Node) it.next();
			collectParameters(child);
		}
		
		// Validation allows zero or one child, so a count other than one here means no root.
		if (declaration.getChildCount() == 1) {
			this.root = (Node) declaration.getChildren().get(0);
		} else {
			this.root = null;
		}
	}
	
	/** Returns underlying declaration node. */
	public final Node getDeclaration() {
		return this.declaration;
	}
	
	/**
	 * Returns template name.
	 */
	public final String getName() {
		return this.name;
	}

	public final String getParameterOpen() {
		return this.parameterOpen;
	}

	public final String getParameterClose() {
		return this.parameterClose;
	}

	public final String getDeclarationTag() {
		return this.declarationTag;
	}

	public final String getNameAttribute() {
		return this.nameAttribute;
	}

	public final String getContentTag() {
		return this.contentTag;
	}

	public final String getContentAttribute() {
		return this.contentAttribute;
	}

	public final String getInstanceAttribute() {
		return this.instanceAttribute;
	}

	/** Instantiates a template by resolving the given instance. */
	public final List instantiate(Node instance) {
		// The instance name is compared ignoring case.
		if (! this.name.equalsIgnoreCase(instance.getName())) {
			throw new IllegalArgumentException(String.format("Wrong template instantiation name (expected '%s', found '%s')", this.name, instance.getName()));
		}
		
		{
			Set instanceParameters, instanceContent;
			Iterator it;
			
			instanceParameters = new HashSet();
			// The check compares attribute names exactly, so an instance must supply every
			// parameter and nothing else; values are not checked here.
			for (it = instance.getAttributes().iterator(); it.hasNext();) {
				Attribute a = (Attribute) it.next();
				instanceParameters.add(a.getName());
			}
			
			if (!this.parameters.equals(instanceParameters)) {
				throw new IllegalArgumentException(String.format("Invalid parameters in template '%s' instantiation (expected '%s', found '%s')", 
				                                               this.name, formatSet(this.parameters), formatSet(instanceParameters)));
			}
			
			// Each child must be a contentTag node carrying instanceAttribute, and their values
			// are kept as a set. Two children for the same slot therefore pass, and resolveNode
			// uses the later one.
			instanceContent = new HashSet();
			for (it = instance.getChildren().iterator(); it.hasNext();) {
				Node n = (Node) it.next();
				
				String nodeName = n.getName();
				if (!this.contentTag.equalsIgnoreCase(nodeName)) {
					throw new IllegalArgumentException(String.format("Template instantion child elements must be named '%s' (found '%s' in '%s' template invocation)", this.contentTag, nodeName, this.name));
				}
				
				if (n.findAttribute(this.instanceAttribute) == null) {
					throw new IllegalArgumentException(String.format("Template instantiation content elements must have attribute '%s' (in '%s' template invocation)", this.instanceAttribute, this.name));
				}
				
				instanceContent.add(n.getAttributeValue(this.instanceAttribute));
			}
			
			if (!this.contentNames.equals(instanceContent)) {
				throw new IllegalArgumentException(String.format("Invalid content in '%s' template instantiation (expected '%s', found '%s')", 
				                                               this.name, formatSet(this.contentNames), formatSet(instanceContent)));
			}
		}
		
		// A declaration with no child instantiates to null rather than to an empty list.
		if (this.root == null) {
			return null;
		}
		
		// The instance's children serve as the slot contents for the whole resolution.
		return resolveNode(instance, this.root, instance.getChildren());
	}

	private void validateDeclaration(Node n) {
		// The tag is compared case-sensitively here, while content tags elsewhere are matched
		// ignoring case.
		if (!this.declarationTag.equals(n.getName())) {
			throw new IllegalArgumentException(String.format("Wrong tag name for template declaration (expected '%s', found '%s')", this.declarationTag, n.getName()));
		}

		if (n.findAttribute(this.nameAttribute) == null) {
			throw new IllegalArgumentException(String.format("Expecting template declaration to have attribute '%s'", this.nameAttribute));
		}
		
		if (n.getChildCount() > 1) {
			throw new IllegalArgumentException(String.format("Template '%s' must have at most one child element (found %d)", n.getAttributeValue(this.nameAttribute), n.getChildCount()));
		}
		
		for (Iterator it = n.getChildren().iterator(); it.hasNext();) {
			validateContent((Node) it.next());
		}
	}
	
	private void validateContent(Node n) {
		// Recursion finds slots at any depth. A slot must be a leaf carrying contentAttribute, and
		// its name is recorded, so the loop below visits no children of a valid slot.
		if (this.contentTag.equalsIgnoreCase(n.getName())) {
			if (n.findAttribute(this.contentAttribute) == null) {
				throw new IllegalArgumentException(String.format("Template content node must have property '%s' in template '%s'", this.contentAttribute, this.name));
			}
			
			if (n.getChildCount() > 0) {
				throw new IllegalArgumentException(String.format("Template content cannot have child element in template '%s'", this.name));
			}
			
			this.contentNames.add(n.getAttributeValue(this.contentAttribute));
		}
		
		for (Iterator it = n.getChildren().iterator(); it.hasNext();) {
			validateContent((Node) it.next());
		}
	}

	private void collectParameters(Node n) {
		for (Iterator it = n.getAttributes().iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			
			String value = a.getValue();
			
			int openTagIndex, closeTagIndex;
			
			// Example with open ${ and close }: the value a${x}b${y} gives open 1 and close 4, so
			// the name is x. The rest, b${y}, then yields y.
			openTagIndex = value.indexOf(this.parameterOpen);
			closeTagIndex = value.indexOf(this.parameterClose);
			
			while ((openTagIndex != -1) || (closeTagIndex != -1)) {
				// A close marker with no open marker, or one before it, fails. An open marker with
				// no close also fails, because -1 is less than any found index.
				if ((openTagIndex == -1) || (closeTagIndex < openTagIndex)) {
					throw new IllegalArgumentException(String.format("Malformed template parameter invocation ('%s')", value));
				}
				
				String parameterInvocation = value.substring(openTagIndex + this.parameterOpen.length(), closeTagIndex);
				
				// The name runs to the first close marker, so ${a${b}} yields a${b and is rejected
				// as nested.
				if ((parameterInvocation.indexOf(this.parameterOpen) != -1) || (parameterInvocation.indexOf(this.parameterClose) != -1)) {
					throw new IllegalArgumentException(String.format("Cannot invoke template parameter in another template parameter ('%s')", parameterInvocation));
				}
				
				if (parameterInvocation.matches(".*\\s.*")) {
					throw new IllegalArgumentException(String.format("Template parameter cannot contain space characters ('%s')", parameterInvocation));
				}
				
				this.parameters.add(parameterInvocation);
				
				// Scanning resumes after the close marker, so each placeholder is read once.
				value = value.substring(closeTagIndex + this.parameterClose.length());
				
				openTagIndex = value.indexOf(this.parameterOpen);
				closeTagIndex = value.indexOf(this.parameterClose);
			}
		}
		
		for (Iterator it = n.getChildren().iterator(); it.hasNext();) {
			collectParameters((Node) it.next());
		}
	}

	private List resolveNode(Node instance, Node declarationNode, List content) {
		// A slot in the declaration is replaced by the children of the instance child whose
		// instanceAttribute equals the slot's contentAttribute. The loop does not stop at a match,
		// so the last match wins. The checks in instantiate ensure each declared slot has a match.
		if (this.contentTag.equalsIgnoreCase(declarationNode.getName())) {
			Iterator it;
			
			List resolvedContent = new ArrayList();
			
			List contentNodes = null;
			for (it = content.iterator(); it.hasNext();) {
				Node instanceContentNode = (Node) it.next();
				
				if (declarationNode.getAttributeValue(this.contentAttribute).equals(instanceContentNode.getAttributeValue(this.instanceAttribute))) {
					contentNodes = instanceContentNode.getChildren();
				}
			}
			
			for (it = contentNodes.iterator(); it.hasNext();) {
				Node node = (Node) it.next();
				// Slot contents are resolved as well, so parameters inside them are substituted
				// and slot nodes inside them are looked up in the same instance content.
				List result = resolveNode(instance, node, content);
				resolvedContent.addAll(result);
			}
			
			return resolvedContent;
		}
		
		return buildResult(instance, declarationNode, content);
	}

	/**
	 * Rebuilds one declaration node with substituted attributes and resolved children. It returns
	 * a one-element list so that callers can add it the same way as a slot expansion, which may
	 * yield many nodes or none.
	 */
	private List buildResult(Node instance, Node declaration, List content) {
		final Set instanceParameters = instance.getAttributes();
		
		Set resolvedAttributes = new HashSet();
		for (Iterator it = declaration.getAttributes().iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			resolvedAttributes.add(substituteAttribute(instanceParameters, a));
		}
		
		List resolvedChildren = new ArrayList();
		for (Iterator it = declaration.getChildren().iterator(); it.hasNext();) {
			Node node = (Node) it.next();
			List childNodes = resolveNode(instance, node, content);
			resolvedChildren.addAll(childNodes);
		}
		
		List result = new ArrayList();
		
		result.add(new Node(declaration.getName(), resolvedAttributes, resolvedChildren));
		
		return result;
	}

	private Attribute substituteAttribute(Set instanceParameters, Attribute a) {
		String newValue = a.getValue();
		
		// Each instance attribute replaces every occurrence of open marker, name and close marker:
		// with ${ and }, color=red turns bg-${color} into bg-red. Replacement follows set
		// iteration order, so a substituted value that itself holds a marker may or may not be
		// replaced again.
		for (Iterator it = instanceParameters.iterator(); it.hasNext();) {
			Attribute i = (Attribute) it.next();
			
			String parameter;
			
			parameter = this.parameterOpen + i.getName() + this.parameterClose;

			newValue = newValue.replace(parameter, i.getValue());
		}
		
		// The attribute keeps its original name; only the value changes.
		return new Attribute(a.getName(), newValue);
	}

	/**
	 * Produces text such as [a,b] for error messages, in set iteration order.
	 */
	private static String formatSet(Set s) {
		Iterator it;
		StringBuilder sb;
		
		sb = new StringBuilder();
		sb.append('[');
		for (it = s.iterator(); it.hasNext();) {
			sb.append((String) it.next());
			if (it.hasNext()) sb.append(',');
		}
		sb.append(']');
		
		return sb.toString();
	}

	/** Compares <code>Template</code>s by content. */
	public final boolean equals(Object o) {
		if (o == null) return false;
		if (! (o instanceof Template))  return false;
		
		Template that = (Template) o;
		// The declaration's own attributes, other than the name, are not compared; parameters and
		// root stand for its content.
		return this.name.equalsIgnoreCase(that.name)                && 
		       this.parameters.equals(that.parameters)              &&
		       ((this.root != null) ? this.root.equals(that.root)
		                            : (that.root == null))          &&
		       this.declarationTag.equalsIgnoreCase(that.declarationTag) &&
		       this.nameAttribute.equalsIgnoreCase(that.nameAttribute)   &&
		       this.parameterOpen.equals(that.parameterOpen)        && 
		       this.parameterClose.equals(that.parameterClose)      &&
		       this.contentTag.equalsIgnoreCase(that.contentTag)          &&
		       this.contentAttribute.equalsIgnoreCase(that.contentAttribute) &&
		       this.instanceAttribute.equalsIgnoreCase(that.instanceAttribute);       
	}
	
	/** Computes hash code based on name, parameters, root, parameter tags, declaration tag and name attribute. */
	public final int hashCode() {
		// Names that equals compares ignoring case are lowercased here, so templates equal under
		// equals hash alike; contentTag, contentAttribute and instanceAttribute are left out of
		// the hash.
		return Objects.hash(this.name.toLowerCase(), this.parameters, this.root, this.parameterOpen, this.parameterClose, this.declarationTag.toLowerCase(), this.nameAttribute.toLowerCase());
	}
	
	/** Produces a human-readable string representation of this template. */
	public final String toString() {
		StringBuilder sb;
		
		sb = new StringBuilder();
		
		sb.append("T[");
		sb.append("name=");
		sb.append(this.name);
		sb.append(',');		
		sb.append("parameters=");
		sb.append('{');
		for (Iterator it = this.parameters.iterator(); it.hasNext();) {
			sb.append((String) it.next());
			if (it.hasNext()) sb.append(',');
		}
		sb.append('}');
		
		sb.append(',');
		
		// With no root the output ends in a bare comma, as in T[name=box,parameters={},].
		if (this.root != null) {
			sb.append("root=");
			sb.append(this.root.getName());
		}
		
		sb.append(']');
		
		return sb.toString();
	}
}
