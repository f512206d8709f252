package telriro;

import java.util.Objects;

/**
 * Represents a name-value pair in the GIML document.
 * 
 * <p><code>Attribute</code>s are immutable objects. Attempting to create one with a <code>null</code> or empty name/value
 * will result in an <code>IllegalArgumentException</code>.<p>
 * 
 * <p><code>Attribute</code>s are compared by their content, not by object reference.
 */
public final class Attribute {
	/**
	 * Name and value are never null or empty; the constructor rejects both before any field is
	 * set.
	 */
	private final String name;
	private final String value;
	
	/**
	 * Creates <code>Attribute</code> with the specified name and value.
	 */
	public Attribute(String name, String value) {
		if ((name == null) || name.isEmpty()) {
		    throw new IllegalArgumentException("Attribute name cannot be null or empty");
		}

		if ((value == null) || value.isEmpty()) {
		    throw new IllegalArgumentException("Attribute value cannot be null or empty");
		}

		this.name  = name;
		this.value = value;
	}
	
	/** Returns attribute's name. */
	public final String getName() {
		return this.name;
	}
	
	/** Returns attribute's value. */
	public final String getValue() {
		return this.value;
	}
	
	/** Compare <code>Attribute</code>s by content. */
	public final boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		
		if (! (o instanceof Attribute)) {
			return false;
		}
		
		Attribute that = (Attribute) o;
		
		// The name compares ignoring case and the value compares exactly, so "ID=a" equals "id=a"
		// but not "id=A".
		return this.name.equalsIgnoreCase(that.name) && this.value.equals(that.value);
	}
	
	/** Compute hash code based on attribute's content. */
	public final int hashCode() {
		// The name is lowercased so that attributes equal under equals() also share a hash code,
		// e.g. "ID=a" and "id=a".
		return Objects.hash(this.name.toLowerCase(), this.value);
	}
	
	/** Produce a string representation of this attribute. */
	public final String toString() {
		StringBuilder sb;
		
		sb = new StringBuilder();
		sb.append("A[");
		sb.append(this.name);
		sb.append('=');
		sb.append(this.value);
		sb.append(']');

		return sb.toString();
	}
}
