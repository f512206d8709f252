/*
 * A Document is a Node that adds a non-empty id, a set of referenced documents and a map of
 * templates keyed by name. compact walks the reference graph depth first and builds one document
 * with no references. Its children are the referenced documents' children followed by its own, and
 * it keeps the templates from all of them. resolveTemplates rebuilds the tree bottom up and
 * replaces each node whose name matches a template with the nodes that Template.instantiate
 * returns. It repeats this over the whole child list until a pass gives back the same nodes. Every
 * constructor first lets Node check and store the name, attributes and children, then validates
 * the id in initDocument.
 */
package com.fenreren.giml.xml.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Document
    extends Node {
  //---------------------------------------------------------------------------
  //  Fields
  //---------------------------------------------------------------------------
  protected String _id;
  /**
   * Because this is a HashSet, references that are equal under Document.equals collapse into one,
   * and iteration order, which drives compact and template lookup, is not defined.
   */
  protected Set<Document> _referencedDocuments;
  /**
   * Keyed by the exact template name, unlike node names, which are matched without regard to case.
   */
  protected Map<String,Template> _templates;


  //---------------------------------------------------------------------------
  //  Constructors
  //---------------------------------------------------------------------------
  public Document(String id, String name) throws IllegalArgumentException {
    super(name);
    initDocument(id);
  }

  public Document(String id, String name, Set<Attribute> attributes)
      throws IllegalArgumentException {
    super(name, attributes);
    initDocument(id);
  }

  public Document(String id, String name, Set<Attribute> attributes,
                  List<Node> children) throws IllegalArgumentException {
    super(name, attributes, children);
    initDocument(id);
  }

  /**
   * Leaves the template map empty; this is the form resolveTemplates uses for its result.
   */
  public Document(String id, String name, Set<Attribute> attributes,
                  List<Node> children, List<Document> referencedDocuments)
      throws IllegalArgumentException {
    super(name, attributes, children);
    initDocument(id, referencedDocuments);
  }

  public Document(String id, String name, Set<Attribute> attributes,
                  List<Node> children, List<Document> referencedDocuments,
                  List<Template> templates) throws IllegalArgumentException {
    super(name, attributes, children);
    initDocument(id, referencedDocuments, templates);
  }


  //---------------------------------------------------------------------------
  //  Hooks
  //---------------------------------------------------------------------------
  public String getId() {
    return _id;
  }

  public final int getReferencedDocumentCount() {
    return _referencedDocuments.size();
  }

  /**
   * The copy follows HashSet iteration order; the list cannot be modified, but it holds the same
   * Document objects.
   */
  public List<Document> getReferencedDocuments() {
    List<Document> documents = new ArrayList<>();
    documents.addAll(_referencedDocuments);

    return Collections.unmodifiableList(documents);
  }

  public final int getTemplateCount() {
    return _templates.size();
  }

  /**
   * Exact-case lookup in this document only, returning null when absent; getTemplateInTree also
   * searches the direct references.
   */
  public Template getTemplate(String templateName) {
    return _templates.get(templateName);
  }

  public List<Template> getTemplates() {
    List<Template> templates = new ArrayList<>();
    templates.addAll(_templates.values());

    return Collections.unmodifiableList(templates);
  }

  public Document compact() throws IllegalArgumentException {
    // Starts with an empty visited list; the raw ArrayList is accepted as List<Document>.
    return compact(new ArrayList());
  }

  protected Document compact(List<Document> browsedDocuments) {
    // Marking this document as visited before recursing means a reference that leads back here is
    // skipped at the contains check, which stops cycles.
    browsedDocuments.add(this);

    List<Node> allNodes = new ArrayList<>();
    List<Template> templates = new ArrayList<>();

    for(Document referencedDocument
        : _referencedDocuments) {
      // A document already compacted anywhere in this walk is skipped, so nodes from a shared
      // reference appear once. The check uses Document.equals.
      if(!browsedDocuments.contains(referencedDocument)) {
        Document compactedDocument = referencedDocument.compact(browsedDocuments);
        // Referenced content goes first: if A references B with children [b1] and A has [a1], the
        // result has [b1, a1].
        allNodes.addAll(compactedDocument.getChildren());
        templates.addAll(compactedDocument.getTemplates());
      }
    }

    allNodes.addAll(_children);
    // Own templates go last, and initDocument puts them into the map in list order. A same-name
    // template here therefore overwrites one from a referenced document.
    templates.addAll(getTemplates());

    // The result has no references, so later template lookups on it use only the merged template
    // map.
    return new Document(_id, _name, _attributes, allNodes, new ArrayList(),
                        templates);
  }

  public Document resolveTemplates() throws IllegalArgumentException {
    List<Document> referencedDocuments = new ArrayList<>();

    // Each referenced document is resolved on its own and attached to the result. The result
    // itself carries no templates.
    for(Document referenceDocument : _referencedDocuments) {
      referencedDocuments.add(referenceDocument.resolveTemplates());
    }

    List<Node> previousResolve = new ArrayList<>();
    List<Node> resolvedNodes = resolve(_children);
    
    // The loop runs until two passes give the same node set. It has no pass limit, so it ends only
    // when instantiation stops producing nodes that change.
    do {
      previousResolve.clear();
      previousResolve.addAll(resolvedNodes);
      resolvedNodes = resolve(resolvedNodes);
    }
    // Both containsAll checks compare membership only, so a change in order or in how often a node
    // repeats does not keep the loop going.
    while(!previousResolve.containsAll(resolvedNodes)
          || !resolvedNodes.containsAll(previousResolve));

    return new Document(_id, _name, _attributes, resolvedNodes,
                        referencedDocuments);
  }

  /**
   * One node may expand into several nodes or into none. All of them are joined in the original
   * child order.
   */
  private List<Node> resolve(List<Node> children) {
    List<Node> resolvedChildren = new ArrayList<>();

    for(Node child : children) {
      List<Node> resolvedNodes = resolveTemplateInNode(child);

      if(resolvedNodes != null) {
        resolvedChildren.addAll(resolvedNodes);
      }
    }

    return resolvedChildren;
  }

  private List<Node> resolveTemplateInNode(Node node)
      throws IllegalArgumentException {
    List<Node> children = new ArrayList<>();

    // Children are resolved before their parent, so a template always receives a node whose
    // subtree is already expanded.
    for(Node child : node.getChildren()) {
      children.addAll(resolveTemplateInNode(child));
    }

    // A new Node copies the name and attributes, so the input tree is never changed by resolution.
    Node newNode = new Node(node.getName(), node.getAttributes(), children);
    // The new node's name is used as the key; non-matching names keep the node unchanged in a
    // one-element list.
    Template template = getTemplateInTree(newNode.getName());

    if(template != null) {
      return template.instantiate(newNode);
    }

    List<Node> resolvedNodes = new ArrayList<>();
    resolvedNodes.add(newNode);

    return resolvedNodes;
  }


  //---------------------------------------------------------------------------
  //  Private implementation
  //---------------------------------------------------------------------------
  private void initDocument(String id) throws IllegalArgumentException {
    // Creates the empty reference set and template map, so the other initDocument overloads must
    // call this one first.
    if(id == null || id.isEmpty()) {
      throw new IllegalArgumentException("Document id cannot be null or empty");
    }

    _id = id;
    _referencedDocuments = new HashSet<>();
    _templates = new HashMap<>();
  }

  private void initDocument(String id, List<Document> referencedDocuments)
      throws IllegalArgumentException {
    initDocument(id);

    if(referencedDocuments == null) {
      throw new IllegalArgumentException("Document referenced documents cannot "
                                         + "be null");
    }

    // Copies the list into the set; a duplicate reference is stored once.
    _referencedDocuments.addAll(referencedDocuments);
  }

  private void initDocument(String id, List<Document> referencedDocuments,
                            List<Template> templates)
      throws IllegalArgumentException {
    initDocument(id, referencedDocuments);

    if(templates == null) {
      throw new IllegalArgumentException("Document templates cannot "
                                         + "be null");
    }

    for(Template template : templates) {
      // When two templates share a name, the later one in the list replaces the earlier.
      _templates.put(template.getName(), template);
    }
  }

  /**
   * Looks one level deep only. It checks each direct reference's own templates in HashSet order
   * and returns the first match, then falls back to this document's templates. A reference's
   * template therefore wins over a local one with the same name.
   */
  private Template getTemplateInTree(String templateName) {
    for(Document includedDocument : _referencedDocuments) {
      Template template = includedDocument.getTemplate(templateName);

      if(template != null) {
        return template;
      }
    }

    return _templates.get(templateName);
  }


  //---------------------------------------------------------------------------
  //  API
  //---------------------------------------------------------------------------
  @Override
  public boolean equals(Object obj) {
    if(obj == null) {
      return false;
    }

    if(!(obj instanceof Document)) {
      return false;
    }

    Document other = (Document) obj;

    // The id must match exactly, while the name match ignores case as in Node.
    return _id.equals(other._id)
           && _name.equalsIgnoreCase(other._name)
           && _attributes.equals(other._attributes)
           && _children.equals(other._children)
           && _referencedDocuments.equals(other._referencedDocuments)
           && _templates.equals(other._templates);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_id, _name.toLowerCase(), _attributes, _children, _referencedDocuments, _templates);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    String parentToString = super.toString();

    builder.append("D[");
    builder.append("id=");
    builder.append(_id);
    builder.append(',');
    // Removes "N[" and the closing "]" from Node.toString so its fields merge in, turning
    // N[name=doc] into D[id=x,name=doc].
    builder.append(parentToString.subSequence(2, parentToString.length() - 1));

    // References are printed by id only, which keeps the output to one level.
    if(getReferencedDocumentCount() > 0) {
      builder.append(',');
      builder.append("refDocuments=");
      builder.append('{');

      Iterator<Document> iterator = _referencedDocuments.iterator();

      while(iterator.hasNext()) {
        builder.append(iterator.next().getId());

        if(iterator.hasNext()) {
          builder.append(',');
        }
      }

      builder.append('}');
    }

    if(getTemplateCount() > 0) {
      builder.append(',');
      builder.append("templates=");
      builder.append('{');

      Iterator<Template> iterator = _templates.values().iterator();

      while(iterator.hasNext()) {
        builder.append(iterator.next().getName());

        if(iterator.hasNext()) {
          builder.append(',');
        }
      }

      builder.append('}');
    }

    builder.append(']');

    return builder.toString();
  }
}
