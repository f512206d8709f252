package ej.giml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;

/**
 * The annotation to be attached on a set* method used to add an attribute
 * value to an element.
 */
@SupportedSourceVersion(SourceVersion.RELEASE_7)
@Target (ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface ElementSetter {
	/**
	 * @return Optional value. The attribute name when serialized. Default value
	 *         is derived from the corresponding field name in the annotated
	 *         class.
	 */
	String name() default "";

	/**
	 * @return Optional value. The attribute prefix.
	 */
	String prefix() default "";
}
