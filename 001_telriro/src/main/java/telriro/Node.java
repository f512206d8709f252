package telriro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Represents an element node in an GIML document tree.
 * <p>
 * Nodes are made of an element name, a possibly empty
 * set of attributes and a possibly empty list of child nodes.
 * Element names are not guaranteed to be unique within a document.<br>
 * <p>
 * Nodes are compared by their content, not by object reference.
 *
 */
public class Node {
	/**
	 * These fields are protected so that Document can read them directly.
	 */
	protected String name;
	protected Set attributes;
        protected List children;

        /**
         * Each constructor layer calls this one first: it checks the name, then creates empty
         * collections, and callers add to them.
         */
        private Node(String name) {
            if (name == null) {
                throw new IllegalArgumentException("Node name cannot be null");
            }

            if (name.isEmpty()) {
                throw new IllegalArgumentException("Node name cannot be empty");
            }

            this.name = name;
            // Because this is a HashSet, attributes equal by case-insensitive name and exact value
            // collapse. The same name with different values is kept twice.
            this.attributes = new HashSet();
            this.children   = new ArrayList();
        }

        private Node(String name, Set attributes) {
            this(name);

            if (attributes == null) {
                throw new IllegalArgumentException("Node attributes cannot be null");
            }

            // Only the collection is copied; the Attribute objects are shared with the caller's
            // set.
            this.attributes.addAll(attributes);
        }

        /**
         * Creates a <code>Node</code> with the given name, attributes and children.
         *
         * <p>The given <code>Attribute</code>s and <code>Node</code>s are copied into
         * new internal collections.
         *
         * @param name Node name. Cannot be <code>null</code> or empty.
         * @param attributes Set of <code>Attribute</code>s. Cannot be <code>null</code>,
         *  but can be empty.
         * @param children List of children <code>Node</code>s. Cannot be <code>null</code>,
         * but can be empty.
         */
        public Node(String name, Set attributes, List children) {
            this(name, attributes);

            if (children == null) {
                throw new IllegalArgumentException("Node children cannot be null");
            }

            // Children keep the caller's order and duplicates; the Node objects are shared.
            this.children.addAll(children);
        }

        /**
         * Returns <code>true</code> if this <code>Node</code> has a child
         * <code>Node</code> with the specified name.
         * <p>Only immediate children are considered.
         *
         * @param childName Child <code>Node</code>'s name.
         *
         * @return <code>true</code> if a child <code>Node</code> with the given name exists,
         *  <code>false</code> otherwise.
         */
        public final boolean hasChildNamed(String childName) {
            // A null name yields false, since getChildrenNamed returns an empty list for it.
            return ! getChildrenNamed(childName).isEmpty();
        }

	/**
	 * Returns node name.
	 */
	public final String getName() {
		return this.name;
	}
	
	/**
	 * Finds the attribute with the given name (case-insensitive).
	 * 
	 * @return The attribute with the given name, or <code>null</code> if it does not exist.
	 */
	public final Attribute findAttribute(String name) {
		// If several attributes match ignoring case, set iteration order decides which is
		// returned.
		for (Iterator it = this.attributes.iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			// A null name never matches, so the method returns null.
			if (a.getName().equalsIgnoreCase(name)) {
				return a;
			}
		}
		return null;
	}

       /**
         * Returns the value of the attribute with the given name.
         *
         * @param name Attribute name.
         *
         * @return Named attribute value or <code>null</code> if the attribute does not exist.
         */
        public final String getAttributeValue(String name) {
            Attribute a = findAttribute(name);

            if (a != null) {
                return a.getValue();
            } else {
                return null;
            }
        }

	/** Returns an unmodifiable set of node attributes. */
	public final Set getAttributes() {
		// This is a read-only view that reflects the internal set, not a copy.
		return Collections.unmodifiableSet(this.attributes);
	}

       /**
         * Returns the number of immediate children.
         *
         * @return The number of immediate children.
         */
        public final int getChildCount() {
            return this.children.size();
        }

        /**
         * Returns all child nodes with matching name.
         *
         * @param name Node name (case-insensitive).
         *
         * @return List of child nodes with matching name, can be empty. Cannot be <code>null</code>.
         */
        public final List getChildrenNamed(String name) {
            List result = new ArrayList();

            // A null name gives an empty list instead of an exception.
            if (name != null) {
                for (Iterator it = this.children.iterator(); it.hasNext();) {
                    Node n = (Node)it.next();
                    if (n.name.equalsIgnoreCase(name)) {
                        result.add(n);
                    }
                }
            }

            return result;
        }

       /**
         * Returns an unmodifiable list of all immediate children.
         *
         * @return An unmodifiable list of all immediate children.
         */
        public final List getChildren() {
            return Collections.unmodifiableList(this.children);
        }
	
	/** Compares <code>Node</code>s by content. */
	public boolean equals(Object o) {
	    if (o == null) return false;
            if (! (o instanceof Node)) return false;
            Node that = (Node)o;

	    // The name ignores case, attributes compare as a set, and children compare as an ordered
	    // list.
	    return this.name.equalsIgnoreCase(that.name) && this.attributes.equals(that.attributes) && this.children.equals(that.children);
	}
	
	/** Computes hash code based on name, attributes and children nodes. */
	public int hashCode() {
		// The name is lowercased so that nodes equal under equals() hash alike.
		return Objects.hash(this.name.toLowerCase(), this.attributes, this.children);
	}
	
	/** Produces a string representation of this node. */
	public String toString() {
		StringBuilder sb;
		
		sb = new StringBuilder();
		sb.append("N[");
		sb.append("name=");
		sb.append(this.name);
		
		if (this.attributes.size() > 0) {
			sb.append(',');
			sb.append("attributes=");
			
			sb.append('{');
			for (Iterator it = this.attributes.iterator(); it.hasNext();) {
				Attribute a = (Attribute) it.next();
				sb.append(a.toString());
				if (it.hasNext()) sb.append(',');
			}
			sb.append('}');
		}
		
		if (getChildCount() > 0) {
			sb.append(',');		
			sb.append("children=");
			
			sb.append('{');
			for (Iterator it = this.children.iterator(); it.hasNext();) {
				Node c = (Node)it.next();
				// Only child names are printed, not their subtrees.
				sb.append(c.name);
				if (it.hasNext()) sb.append(',');
			}
			sb.append('}');
		}
		
		sb.append(']');
		
		return sb.toString();
	}
}
