package com.fenreren.giml.annotation.processor.model;

import java.util.Objects;

/**
 * A GIML attribute that is described by its name and a fully qualified class
 * name.
 *
 */
public class Attribute {
	/**
	 * Not final: the setter constructor assigns it after delegating to the other constructors.
	 */
	private final String _name;
	private final String _defaultValue;
	private final String _normalizedDefaultValue;
	private final String _class;
	private final boolean _isConstructorAttribute;
	private String _setter;

	public Attribute(String name, String clazz, boolean isConstructorAttribute) {
		this(name, null, null, clazz, isConstructorAttribute);
	}

	/**
	 * Creates the attribute set by a setter method.
	 */
	public Attribute(String name, String clazz, String setter) {
		// A setter attribute is never a constructor attribute and has a null default value, so
		// isRequired() is true for it.
		this(name, clazz, false);
		_setter = setter;
	}

	public Attribute(String name, String defaultValue,
			String normalizedDefaultValue,
			String clazz, boolean isConstructorAttribute) {
		_name = name;
		_defaultValue = defaultValue;
		_normalizedDefaultValue = normalizedDefaultValue;
		_class = clazz;
		_isConstructorAttribute = isConstructorAttribute;
	}

	/**
	 * @return Gives attribute name.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return Gives the attribute fully qualified class name.
	 */
	public String getAttributeClassName() {
		return _class;
	}

	/**
	 * @return Gives the attribute default value. <code>null</code> means that
	 *         this attribute is a required one.
	 */
	public String getDefaultValue() {
		return _defaultValue;
	}

	/**
	 * @return Gives the attribute normalized default value. The normalized
	 *         default value is relevant only if default value is not
	 *         <code>null</code>
	 */
	public String getNormalizedDefaultValue() {
		return _normalizedDefaultValue;
	}

	/**
	 * @return <code>true</code> if the attribute is required.
	 */
	public boolean isRequired() {
		// Only null means required; an empty default value still makes the attribute optional.
		return _defaultValue == null;
	}

	/**
	 * @return the name of the method that sets the attribute, or <code>null</code> if no setter sets it.
	 */
	public String getSetter() {
		return _setter;
	}

	/**
	 * @return <code>true</code> if the attribute is a constructor parameter
	 *         attribute.
	 */
	public boolean isConstructorAttribute() {
		return _isConstructorAttribute;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Attribute) {
			Attribute other = (Attribute) obj;
			// Names are compared ignoring case. The normalized default value and the setter do not
			// take part in equality.
			boolean isDefaultValueEqual = _defaultValue != null ? _defaultValue
					.equals(other._defaultValue) : other._defaultValue == null;
			return _name.equalsIgnoreCase(other._name) && _class.equals(other._class)
					&& isDefaultValueEqual && _isConstructorAttribute == other._isConstructorAttribute;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The name is lowercased so that names differing only in case hash alike, as equals()
		// requires.
		return Objects.hash(_name.toLowerCase(), _defaultValue, _class, _isConstructorAttribute);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(_name).append('(').append(_class);
		if (!isRequired()) {
			builder.append(",defaultValue=").append(_defaultValue);
		}
		builder.append(')');
		return builder.toString();
	}
}
