package ej.giml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;

/**
 * Source retention keeps this visible only to annotation processing. Leaving name at "" makes the
 * child a default child, because blank names count as empty. Cardinality defaults to 1.
 */
@SupportedSourceVersion(SourceVersion.RELEASE_7)
@Target (ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
/**
 * The annotation to be attached to a method used to add a child to an element.
 */
public @interface ElementChild {
	/**
	 * @return 
	 * 	Optional value. The children name when serialized. If no name is set (the default) then its the default child for the element.
	 */
	String name() default "";

	/**
	 * @return 
	 * 	Optional value. The children prefix when serialized.
	 * 	Default is empty. 
	 */
	String prefix() default "";
	
	/**
	 * @return Optional value. The children cardinality when serialized.
	 * 	Default is 1.
	 */
	int cardinality() default 1;
	
	/**
	 * @return Optional value. The children order when serialized. 
	 * 	Default is <code>false</code>.
	 */
	boolean ordered() default false;
	
	/**
	 * @return Optional value. It specifies that the children declaration is ignored.
	 * Default is <code>false</code>.
	 */
	boolean disabled() default false;
}
