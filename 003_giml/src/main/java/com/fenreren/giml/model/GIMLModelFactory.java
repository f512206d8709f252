/*
 * Validates a parsed GIML Document against the tag Descriptions registered in DescriptionFactory,
 * then builds a normalized copy of it. createGIMLDocument runs three steps in order. First,
 * template names are checked against all known tags and child elements. Second, the
 * template-resolved tree is walked to check that each element is known and sits at a depth that
 * matches its root flag. Third, the document, its templates and its referenced documents are
 * rebuilt, with each child wrapped in its parent's default element. Both checks read the Document
 * returned by compact(), while normalization starts from the document as passed in.
 */
package com.fenreren.giml.model;

import com.fenreren.giml.description.Description;
import com.fenreren.giml.description.DescriptionFactory;
import com.fenreren.giml.model.exception.GIMLMisplacedElementException;
import com.fenreren.giml.model.exception.GIMLTemplateInvocationException;
import com.fenreren.giml.model.exception.GIMLUnknownElementException;
import com.fenreren.giml.xml.model.Document;
import com.fenreren.giml.xml.model.Node;
import com.fenreren.giml.xml.model.Template;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GIMLModelFactory {

	private GIMLModelFactory() {
	}

	public static Document createGIMLDocument(Document document) throws GIMLTemplateInvocationException, GIMLUnknownElementException, GIMLMisplacedElementException {
		checkTemplateUsage(document);
		checkMisplacedElements(document);
		return normalizeDocument(document);
	}

	/**
	 * Rejects templates whose name clashes with a known tag or element.
	 */
	private static void checkTemplateUsage(Document document) throws GIMLTemplateInvocationException {
		// Reassigning the parameter only rebinds the local variable, so templates are read from
		// the compacted document and the caller's reference stays unchanged.
		document = document.compact();
		final Set<String> allTags = DescriptionFactory.getAllTags();
		final List<Template> templates = document.getTemplates();
		for (Template template : templates) {
			final String templateTagName = template.getName();
			// Matching ignores case, so it agrees with DescriptionFactory's lowercased keys and
			// also catches child element names listed by any Description, whatever their case.
			if (allTags.stream().anyMatch(templateTagName::equalsIgnoreCase)) {
				final Description description = DescriptionFactory.getDescription(templateTagName);
				String errorMessage = String.format("Cannot invoke template '%s' because a tag with the same name already exists", templateTagName);
				// The description is null when the clash is only with a child element name, so the
				// class name suffix is added only for tags that have their own Description.
				if (description != null) {
					final String className = description.getClassName();
					final StringBuilder builder = new StringBuilder();
					builder.append(errorMessage);
					builder.append(String.format(" (corresponding to class '%s')", className));
					errorMessage = builder.toString();
				}
				throw new GIMLTemplateInvocationException(errorMessage);
			}
		}
	}

	private static void checkMisplacedElements(Document document) throws GIMLUnknownElementException, GIMLMisplacedElementException {
		// Checks run after compaction and template resolution, so elements that templates bring in
		// are validated where they will actually be placed.
		document = document.compact().resolveTemplates();
		for (Node documentChild : document.getChildren()) {
			checkMisplacedNode(document, documentChild, true);
		}
	}

	/**
	 * A tag with its own Description must be a direct document child exactly when its isRoot is
	 * true; an element known only through its parent's getElements has no placement rule. The
	 * recursion stops at the first exception.
	 */
	private static void checkMisplacedNode(Node parent, Node node, boolean isRoot) throws GIMLUnknownElementException, GIMLMisplacedElementException {
		final String childTagName = node.getName();
		final Description description = DescriptionFactory.getDescription(childTagName);
		// Existence is checked before placement, so an unknown element raises
		// GIMLUnknownElementException rather than a placement error.
		checkElementExists(parent, childTagName);
		if (description != null && isRoot && !description.isRoot()) {
			throw new GIMLMisplacedElementException(String.format("Element '%s' cannot be a direct child of module root element", childTagName));
		} else if (description != null && !isRoot && description.isRoot()) {
			throw new GIMLMisplacedElementException(String.format("Element '%s' must be a direct child of module root element", childTagName));
		} else {
			for (Node child : node.getChildren()) {
				checkMisplacedNode(node, child, false);
			}
		}
	}

	/**
	 * An element passes if it has its own Description or if it appears in getElements of its
	 * parent's Description; when neither holds, it is reported as unknown.
	 */
	private static void checkElementExists(Node parent, String childTagName) throws GIMLUnknownElementException {
		final Description description = DescriptionFactory.getDescription(childTagName);
		if (description == null) {
			final Description parentDescription = DescriptionFactory.getDescription(parent.getName());
			if (parentDescription == null || !parentDescription.getElements().contains(childTagName)) {
				throw new GIMLUnknownElementException(String.format("Cannot find element '%s' in model description", childTagName));
			}
		}
	}

	/**
	 * @param document
	 * @return normalized document
	 */
	private static Document normalizeDocument(Document document) throws NullPointerException, IllegalArgumentException {
		// Recurses into referenced documents; id, name and attributes are passed through
		// unchanged, and only children and templates are rebuilt.
		final List<Node> children = new ArrayList<>();
		for (Node child : document.getChildren()) {
			children.add(normalizeNode(child));
		}
		final List<Template> templates = new ArrayList<>();
		for (Template template : document.getTemplates()) {
			templates.add(normalizeTemplate(template));
		}
		final List<Document> referencedDocuments = new ArrayList<>();
		for (Document refDocument : document.getReferencedDocuments()) {
			referencedDocuments.add(normalizeDocument(refDocument));
		}
		return new Document(document.getId(), document.getName(), document.getAttributes(), children, referencedDocuments, templates);
	}

	/**
	 * Wraps every child that is not the node's default element into a new default element node.
	 *
	 * @param node
	 * @return normalized node
	 */
	private static Node normalizeNode(Node node) throws IllegalArgumentException {
		final Description nodeDescription = DescriptionFactory.getDescription(node.getName());
		String nodeDefaultElement = null;
		// Without a Description, or when getDefaultElement returns null, children are normalized
		// but never wrapped.
		if (nodeDescription != null) {
			nodeDefaultElement = nodeDescription.getDefaultElement();
		}
		final List<Node> children = new ArrayList<>();
		for (Node child : node.getChildren()) {
			// For example, if 'list' has the default element 'item', a child 'label' becomes item
			// containing label, while a child 'item' stays as it is; the comparison is
			// case-sensitive and each wrapper gets an empty attribute set.
			if (nodeDefaultElement != null && !nodeDefaultElement.equals(child.getName())) {
				final List<Node> childChildren = new ArrayList<>();
				childChildren.add(normalizeNode(child));
				final Node childDefaultNode = new Node(nodeDefaultElement, new HashSet<>(), childChildren);
				children.add(childDefaultNode);
			} else {
				children.add(normalizeNode(child));
			}
		}
		// The node keeps its original attributes, and only its children list is replaced.
		return new Node(node.getName(), node.getAttributes(), children);
	}

	/**
	 * Only the template node's children go through normalizeNode, so they are not wrapped in a
	 * default element of the template node itself. The rebuilt node is named by
	 * getTemplateTagName, and all other template settings are copied as they are.
	 */
	private static Template normalizeTemplate(Template template) throws NullPointerException, IllegalArgumentException {
		final List<Node> children = new ArrayList<>();
		for (Node child : template.getTemplateNode().getChildren()) {
			children.add(normalizeNode(child));
		}
		final Node templateNode = new Node(template.getTemplateTagName(), template.getTemplateNode().getAttributes(), children);
		return new Template(templateNode,
				template.getTemplateTagName(),
				template.getTemplateTagAttributeName(),
				template.getParameterPrefix(), template.getParameterSuffix(),
				template.getContentTagName(),
				template.getContentTagAttributeName(),
				template.getContentTagInstantiationAttributeName()
				);
	}

}
