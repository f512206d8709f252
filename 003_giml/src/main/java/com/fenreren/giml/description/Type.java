/*
 * Pairs a base type with the Java type name used for it; both are fixed at construction, and
 * shared constants cover the common cases.
 */
package com.fenreren.giml.description;

public class Type {

	/**
	 * Each constant carries the type name that getName returns: a primitive keyword or a fully
	 * qualified class name, except RefId, which carries "reference".
	 */
	public enum Basetype {
		Boolean("boolean"),
		Byte("byte"),
		Short("short"),
		Integer("int"),
		Long("long"),
		Float("float"),
		Double("double"),
		Object("java.lang.Object"),
		String("java.lang.String"),
		RefId("reference");

		private final String name;

		private Basetype(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

	}

	public static final Type BOOLEAN = new Type(Basetype.Boolean);
	public static final Type BYTE = new Type(Basetype.Byte);
	public static final Type SHORT = new Type(Basetype.Short);
	public static final Type INTEGER = new Type(Basetype.Integer);
	public static final Type LONG = new Type(Basetype.Long);
	public static final Type FLOAT = new Type(Basetype.Float);
	public static final Type DOUBLE = new Type(Basetype.Double);
	public static final Type STRING = new Type(Basetype.String);
	/**
	 * REFERENCE keeps the RefId base type but names java.lang.String as its type, so its
	 * getTypeName differs from Basetype.RefId.getName().
	 */
	public static final Type REFERENCE = new Type(Basetype.RefId, String.class.getName());

	private final Basetype basetype;
	private final String typeName;

	/**
	 * Takes the name from the base type; for example, Type(Basetype.Integer) gets the type name
	 * "int".
	 */
	public Type(Basetype basetype) {
		this(basetype, basetype.getName());
	}

	public Type(Basetype basetype, String typeName) {
		this.basetype = basetype;
		this.typeName = typeName;
	}

	public Basetype getBasetype() {
		return this.basetype;
	}

	public String getTypeName() {
		return this.typeName;
	}

}
