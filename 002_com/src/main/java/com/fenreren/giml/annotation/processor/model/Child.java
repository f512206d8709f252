package com.fenreren.giml.annotation.processor.model;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Child that describes a GIML child.
 * 
 */
public class Child {
	private final String _name;
	private final String _prefix;
	private final int _cardinality;
	private final boolean _ordered;
	private final boolean _disabled;
	private final Deque<Attribute> _attributes;
	private final String _class;

	public Child(String name, String prefix, int cardinality, boolean isOrdered,
			boolean disabled, Deque<Attribute> attributes, String clazz) {
		_name = name;
		_prefix = prefix;
		_cardinality = cardinality;
		_ordered = isOrdered;
		_disabled = disabled;
		// The deque is kept as passed in; getAttributes() hands out copies.
		_attributes = attributes;
		_class = clazz;
	}

	/**
	 * @return Child child name.
	 */
	public String getName() {
		return _name;
	}

	public boolean hasEmptyName() {
		// A name of only whitespace also counts as empty, which marks a default child.
		return _name == null || _name.trim().isEmpty();
	}

	/**
	 * @return the fully qualified class name of the child.
	 */
	public String getChildClassName() {
		return _class;
	}

	/**
	 * @return Child child prefix.
	 */
	public String getPrefix() {
		return _prefix;
	}

	/**
	 * @return Child child cardinality.
	 */
	public int getCardinality() {
		return _cardinality;
	}

	/**
	 * @return Child child order.
	 */
	public boolean isOrdered() {
		return _ordered;
	}
	
	/**
	 * @return Child child disabled attribute.
	 */
	public boolean isDisabled() {
		return _disabled;
	}

	/**
	 * @return the attributes that describe the child. Empty means that there is
	 *         no attribute.
	 */
	public Deque<Attribute> getAttributes() {
		return new LinkedList<>(_attributes);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Child) {
			Child other = (Child) obj;
			// A null name equals only a null name. Prefixes must be non-null here and in
			// hashCode(). The disabled flag and class are left out of equality.
			boolean namesAreEqual = _name == null ? other._name == null
					: _name.equalsIgnoreCase(other._name);
			return namesAreEqual && _prefix.equalsIgnoreCase(other._prefix)
					&& _cardinality == other._cardinality
					&& _ordered == other._ordered && _attributes.equals(other._attributes);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Name and prefix are lowercased to match the case-insensitive comparison in equals().
		return Objects.hash(_name == null ? null : _name.toLowerCase(), _prefix.toLowerCase(), _cardinality, _ordered, _attributes);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append('\'').append(_name).append('\'').append('(');
		builder.append("prefix=").append(_prefix);
		builder.append(",cardinality=").append(_cardinality);
		builder.append(",ordered=").append(_ordered);
		builder.append(",disabled=").append(_disabled);
		builder.append(')');
		return builder.toString();
	}
}
