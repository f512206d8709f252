package telriro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Represents a GIML document.
 *
 */
public final class Document extends Node {
    private String documentId;
    /**
     * This is a set, so a document referenced twice is kept once.
     */
    private Set refDocuments;
    /**
     * Templates are keyed by their exact-case name.
     */
    private Map templates;

    public Document(String documentId, String rootName, Set attributes, List children, List refDocuments, List templates) {
        super(rootName, attributes, children);
        initialize(documentId, refDocuments);

        if (templates == null) {
            throw new IllegalArgumentException("Document templates cannot be null");
        }
        
        for (Iterator it = templates.iterator(); it.hasNext();) {
            Template template = (Template)it.next();
            // A later template with the same exact name replaces the earlier one.
            this.templates.put(template.getName(), template);
        }
    }

    /**
     * Used for expanded documents, which carry no templates of their own.
     */
    private Document(String documentId, String rootName, Set attributes, List children, List refDocuments) {
        super(rootName, attributes, children);
        initialize(documentId, refDocuments);
    }

    /**
     * Returns document id.
     *
     * @return Document id.
     */
    public final String getDocumentId() {
        return this.documentId;
    }

    /**
     * Returns an unmodifiable list of referenced documents.
     *
     * @return An unmodifiable list of referenced documents.
     */
    public final List getRefDocuments() {
        // Copies into a new list so callers cannot change the internal set. The order follows the
        // set's iteration, not the declaration order.
        List l = new ArrayList();
        l.addAll(this.refDocuments);
        return Collections.unmodifiableList(l);
    }

    /**
     * Returns an unmodifiable list of templates declared in this document.
     * <p>
     * Note: the result does not include any templates defined as children of referenced documents.
     *
     * @return An unmodifiable list of templates declared in this document.
     */
    public final List getTemplates() {
        List l = new ArrayList();
        l.addAll(this.templates.values());
        return Collections.unmodifiableList(l);
    }

    /**
     * Creates a flattened copy of this <code>Document</code>, with no referenced documents.
     * <p>
     * The copy is a new document that includes all templates and child nodes from
     * referenced documents. Circular references (document A is referenced from document B as
     * well as vice versa) are allowed and are not parsed twice.
     * <p>
     * Flattening does not expand templates or instantiations.
     *
     * @return Flattened, standalone copy of this <code>Document</code>
     */
    public final Document flatten() {
        return flattenInto(new ArrayList());
    }

    /**
     * Every visited document goes into alreadyParsed before its references are followed. A
     * reference found there by equals() is skipped, so A referencing B and B referencing A still
     * ends.
     */
    private Document flattenInto(List alreadyParsed) {
        alreadyParsed.add(this);

        List children  = new ArrayList();
        List templates = new ArrayList();

        for (Iterator it = this.refDocuments.iterator(); it.hasNext();) {
            Document ref = (Document)it.next();

            if (! alreadyParsed.contains(ref)) {
                Document flattenedRef = ref.flattenInto(alreadyParsed);
                children.addAll(flattenedRef.getChildren());
                templates.addAll(flattenedRef.getTemplates());
            }
        }

        // Children of referenced documents come first, then this document's own children.
        children.addAll(this.children);
        templates.addAll(getTemplates());

        // The empty reference list makes the result standalone.
        return new Document(this.documentId, this.name, this.attributes, children, new ArrayList(), templates);
    }

    /**
     * Creates a new document with all templates expanded (fully resolved).
     * 
     * <p>Referenced documents are expanded as well. Nodes in this document can instantiate templates
     * declared in referenced documents.
     *
     * @return New document with all templates expanded.
     */
    public final Document expandTemplates() {
        // Referenced documents are expanded on their own; the result keeps these expanded copies
        // as its references.
        List expandedRefs = new ArrayList();
        for (Iterator it = this.refDocuments.iterator(); it.hasNext();) {
            Document ref = (Document)it.next();
            expandedRefs.add(ref.expandTemplates());
        }

        // Expand repeatedly until the result no longer changes
        List previousChildren = new ArrayList();
        // The first pass runs before the loop, so the loop's first check already compares two
        // expansions.
        List expandedChildren = expandNodes(this.children);
        do {
            previousChildren.clear();
            previousChildren.addAll(expandedChildren);
            expandedChildren = expandNodes(expandedChildren);
        } while (! previousChildren.containsAll(expandedChildren) || ! expandedChildren.containsAll(previousChildren));

        return new Document(this.documentId, this.name, this.attributes, expandedChildren, expandedRefs);
    }

    private List expandNodes(List nodes) {
        List result = new ArrayList();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            Node child = (Node)it.next();
            // A null result means a template with no root matched, and the instance is dropped
            // from the output.
            List expandedChild = expandNode(child);
            if (expandedChild != null) {
                result.addAll(expandedChild);
            }
        }
        return result;
    }

    /**
     * Works bottom-up: children are expanded first, then the rebuilt node is matched against a
     * template by name.
     */
    private List expandNode(Node node) {
        List expandedChildren = new ArrayList();

        for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
            Node child = (Node)it.next();
            List expandedChild = expandNode(child);
            if (expandedChild != null) {
                expandedChildren.addAll(expandedChild);
            }
        }

        Node n = new Node(node.getName(), node.getAttributes(), expandedChildren);
        // Referenced documents are searched first, so their template wins over a local one with
        // the same name.
        Template t = findTemplate(n.getName());

        if (t != null) {
            return t.instantiate(n);
        } else {
            ArrayList copy = new ArrayList();
            copy.add(n);
            return copy;
        }
    }

    private void initialize(String documentId, List refDocuments) {
        // The id is checked before any collection is allocated; the null check on references comes
        // only after the collections exist.
        if ((documentId == null) || documentId.isEmpty()) {
            throw new IllegalArgumentException("Document id cannot be null or empty");
        }

        this.documentId = documentId;
        this.refDocuments = new HashSet();
        this.templates = new HashMap();

        if (refDocuments == null) {
            throw new IllegalArgumentException("Document referenced documents cannot be null");
        }

        this.refDocuments.addAll(refDocuments);
    }

    private Template findTemplate(String templateName) {
        for (Iterator it = this.refDocuments.iterator(); it.hasNext();) {
            Document refDoc = (Document)it.next();
            // Only templates of immediate references are searched, not those of their own
            // references.
            Template refTemplate = (Template)refDoc.templates.get(templateName);
            if (refTemplate != null) {
                return refTemplate;
            }
        }
        return (Template)this.templates.get(templateName);
    }

    /**
     * Compares <code>Document</code>s by content.
     */
    public final boolean equals(Object o) {
        if (o == null) return false;
        if (! (o instanceof Document)) return false;
        Document that = (Document)o;

        return (this.documentId.equals(that.documentId)  &&
                super.equals(that)                       &&
                this.refDocuments.equals(that.refDocuments) &&
                this.templates.equals(that.templates));
    }

    /**
     * Computes hash code based on document id, root name, attributes, children, referenced documents and templates.
     */
    public final int hashCode() {
        // The name is lowercased to match Node's case-insensitive name comparison.
        return Objects.hash(documentId, name.toLowerCase(), attributes, children, refDocuments, templates);
    }

    /**
     * Produces a string representation of this document.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        String nodeRepr = super.toString();

        sb.append("D[");
        sb.append("id=");
        sb.append(this.documentId);
        sb.append(',');
        // Strips the leading "N[" and trailing "]" from Node.toString(), e.g. "N[name=r]" becomes
        // "name=r".
        sb.append(nodeRepr.subSequence(2, nodeRepr.length() - 1));

        if (this.refDocuments.size() > 0) {
            sb.append(',');
            sb.append("refDocuments=");
            sb.append('{');
            for (Iterator it = this.refDocuments.iterator(); it.hasNext();) {
                Document ref = (Document)it.next();
                // Only ids are printed, so documents that reference each other do not recurse
                // here.
                sb.append(ref.documentId);
                if (it.hasNext()) sb.append(',');
            }
            sb.append('}');
        }

        if (this.templates.size() > 0) {
            sb.append(',');
            sb.append("templates=");
            sb.append('{');
            for (Iterator it = this.templates.values().iterator(); it.hasNext();) {
                Template t = (Template)it.next();
                sb.append(t.getName());
                if (it.hasNext()) sb.append(',');
            }
            sb.append('}');
        }
        sb.append(']');

        return sb.toString();
    }
}
