/*
 * A tree element with a non-empty name, a set of attributes and an ordered list of children; the
 * constructors copy any collections passed in. Attribute and child lookups by name ignore case and
 * return null or an empty list when nothing matches. The typed attribute getters parse through
 * Attribute. The attribute set and child list are only handed out as read-only views. equals and
 * hashCode compare the name without case, plus the attributes and the children recursively.
 * Document builds on this class and overrides both.
 */
package com.fenreren.giml.xml.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class Node {
  //---------------------------------------------------------------------------
  //  Fields
  //---------------------------------------------------------------------------
  protected String _name;
  /**
   * Set membership uses Attribute.equals: {id=1, ID=1} keeps one entry, while {id=1, id=2} keeps
   * two.
   */
  protected Set<Attribute> _attributes;
  protected List<Node> _children;


  //---------------------------------------------------------------------------
  //  Constructors
  //---------------------------------------------------------------------------
  public Node(String name) throws IllegalArgumentException {
    if(name == null) {
      throw new IllegalArgumentException("Node name cannot be null");
    }
    else if(name.isEmpty()) {
      throw new IllegalArgumentException("Node name cannot be empty");
    }

    _name = name;
    _attributes = new HashSet<>();
    // The collections start empty here and the wider constructors copy into them, so a caller's
    // set or list is never stored.
    _children = new ArrayList<>();
  }

  public Node(String name, Set<Attribute> attributes)
      throws IllegalArgumentException {
    // Chains through the narrower constructor, so the name is checked before the attributes and
    // the children.
    this(name);

    if(attributes == null) {
      throw new IllegalArgumentException("Node attributes cannot be null");
    }

    _attributes.addAll(attributes);
  }

  public Node(String name, Set<Attribute> attributes, List<Node> children)
      throws IllegalArgumentException {
    this(name, attributes);

    if(children == null) {
      throw new IllegalArgumentException("Node children cannot be null");
    }

    _children.addAll(children);
  }


  //---------------------------------------------------------------------------
  //  Hooks
  //---------------------------------------------------------------------------
  public final String getName() {
    return _name;
  }

  /**
   * Returns the first match in HashSet order. If two attributes share a name with different
   * values, which one is returned is not defined. A null name matches nothing and returns null.
   */
  public final Attribute getAttribute(String attributeName) {
    for(Attribute attribute
        : _attributes) {
      if(attribute.getName().equalsIgnoreCase(attributeName)) {
        return attribute;
      }
    }

    return null;
  }

  public final String getAttributeValue(String attributeName) {
    Attribute attribute = getAttribute(attributeName);

    if(attribute != null) {
      return attribute.getValue();
    }

    return null;
  }

  /**
   * Returns null when the attribute is absent, and throws NumberFormatException when it is present
   * but not a number, for example "abc".
   */
  public final Integer getIntegerAttributeValue(String attributeName)
      throws NumberFormatException{

    Attribute attribute = getAttribute(attributeName);

    if(attribute != null) {
      return attribute.getIntegerValue();
    }

    return null;
  }

  public final Float getFloatAttributeValue(String attributeName)
      throws NumberFormatException{

    Attribute attribute = getAttribute(attributeName);

    if(attribute != null) {
      return attribute.getFloatValue();
    }

    return null;
  }

  public final Double getDoubleAttributeValue(String attributeName)
      throws NumberFormatException{

    Attribute attribute = getAttribute(attributeName);

    if(attribute != null) {
      return attribute.getDoubleValue();
    }

    return null;
  }

  public final int getAttributeCount() {
    return _attributes.size();
  }

  public final Set<Attribute> getAttributes() {
    // Read-only view of the live set, not a copy.
    return Collections.unmodifiableSet(_attributes);
  }

  /**
   * Names are kept exactly as stored: attributes id=1 and ID=2 give the two names "id" and "ID".
   */
  public final Set<String> getAttributeNames() {
    Set<String> attributeNames = new HashSet<>();

    for(Attribute attribute : _attributes) {
      attributeNames.add(attribute.getName());
    }

    return Collections.unmodifiableSet(attributeNames);
  }

  public int getChildCount() {
    return _children.size();
  }

  /**
   * Builds the full list of matches only to test whether it is empty.
   */
  public boolean hasChild(String childName) {
    return !getChildrenByName(childName).isEmpty();
  }

  public List<Node> getChildrenByName(String name) {
    List<Node> matchingNodes = new ArrayList<>();

    // A null name gives an empty list instead of throwing.
    if(name != null) {
      for (Node child : _children) {
        if(child.getName().equalsIgnoreCase(name)) {
          matchingNodes.add(child);
        }
      }
    }

    return matchingNodes;
  }

  public List<Node> getChildren() {
    // Read-only view in insertion order; the child nodes themselves are shared, not copied.
    return Collections.unmodifiableList(_children);
  }


  //---------------------------------------------------------------------------
  //  API
  //---------------------------------------------------------------------------
  @Override
  public boolean equals(Object obj) {
    if(obj == null) {
      return false;
    }

    if(!(obj instanceof Node)) {
      return false;
    }

    Node other = (Node) obj;

    // List.equals compares children in order, and each child's equals recurses down the tree.
    return _name.equalsIgnoreCase(other._name)
           && _attributes.equals(other._attributes)
           && _children.equals(other._children);
  }

  @Override
  public int hashCode() {
    // Lowercasing the name keeps hashCode consistent with the case-insensitive name check in
    // equals.
    return Objects.hash(_name.toLowerCase(), _attributes, _children);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    builder.append("N[");
    builder.append("name=");
    builder.append(_name);

    // Attributes print through Attribute.toString and children by name only, for example
    // N[name=a,attributes={A[x=1]},children={b,c}].
    if(getAttributeCount() > 0) {
      builder.append(',');
      builder.append("attributes=");
      builder.append('{');

      Iterator<Attribute> iterator = _attributes.iterator();

      while(iterator.hasNext()) {
        builder.append(iterator.next().toString());

        if(iterator.hasNext()) {
          builder.append(',');
        }
      }

      builder.append('}');
    }

    if(getChildCount() > 0) {
      builder.append(',');
      builder.append("children=");
      builder.append('{');

      Iterator<Node> iterator = _children.iterator();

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
