/*
 * Holds one element attribute as a name and a value, and rejects either one when it is null or
 * empty. The value is stored as text and is only parsed into Integer, Float or Double when a typed
 * getter is called. Equality ignores case in the name but not in the value, and hashCode
 * lowercases the name to agree with that rule.
 */
package com.fenreren.giml.xml.model;

import java.util.Objects;

public class Attribute {
  //---------------------------------------------------------------------------
  //  Fields
  //---------------------------------------------------------------------------
  private final String _name;
  private final String _value;


  //---------------------------------------------------------------------------
  //  Constructors
  //---------------------------------------------------------------------------
  public Attribute(String name, String value) throws IllegalArgumentException{
    // Both checks run before any field is set, so no Attribute can exist with a missing name or
    // value.
    if(name == null || name.isEmpty()) {
      throw new IllegalArgumentException("Attribute name cannot be null or "
                                         + "empty");
    }

    if(value == null || value.isEmpty()) {
      throw new IllegalArgumentException("Attribute value cannot be null or "
                                         + "empty");
    }

    _name = name;
    _value = value;
  }


  //---------------------------------------------------------------------------
  //  Hooks
  //---------------------------------------------------------------------------
  public String getName() {
    return _name;
  }

  public String getValue() {
    return _value;
  }

  /**
   * Parses again on every call: "12" gives 12, while "1.5" or " 12" throws NumberFormatException.
   */
  public Integer getIntegerValue() throws NumberFormatException{
    return Integer.parseInt(_value);
  }

  /**
   * Float parsing accepts forms such as "1.5", "1e3" and "NaN"; anything else throws
   * NumberFormatException.
   */
  public Float getFloatValue() throws NumberFormatException{
    return Float.parseFloat(_value);
  }

  public Double getDoubleValue() throws NumberFormatException{
    return Double.parseDouble(_value);
  }


  //---------------------------------------------------------------------------
  //  API
  //---------------------------------------------------------------------------
  @Override
  public boolean equals(Object obj) {
    if(obj == null) {
      return false;
    }

    if(!(obj instanceof Attribute)) {
      return false;
    }

    Attribute other = (Attribute) obj;

    // "id=A" equals "ID=A" but not "id=a", because only the name comparison ignores case.
    return _name.equalsIgnoreCase(other._name)
           && _value.equals(other._value);
  }

  @Override
  public int hashCode() {
    // Lowercasing the name gives attributes that are equal under the case-insensitive name rule
    // the same hash.
    return Objects.hash(_name.toLowerCase(), _value);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Produces text such as A[id=42].
    builder.append("A[");
    builder.append(_name);
    builder.append('=');
    builder.append(_value);
    builder.append(']');

    return builder.toString();
  }
}
