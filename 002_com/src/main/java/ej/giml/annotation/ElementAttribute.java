package ej.giml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;

/**
 * Source retention means the annotation is seen only by annotation processing during compilation.
 * It is discarded afterwards and cannot be read through reflection.
 */
@SupportedSourceVersion(SourceVersion.RELEASE_7)
@Target (ElementType.PARAMETER)
@Retention(RetentionPolicy.SOURCE)
/**
 * Describes a special type of attribute of an element described using {@link Element} annotation.
 * This attribute is optional and has a default value.
 */
public @interface ElementAttribute {
	/**
	 * @return Mandatory value. It gives the attribute default value.
	 */
	String defaultValue();

	/**
	 * @return Optional value. The attribute name when serialized. Default value is
	 *         derived from the corresponding field name in the annotated
	 *         class.
	 */
	String name() default "";

	/**
	 * @return <code>true</code> if the attribute is a reference,
	 * otherwise <code>false</code>. Default is <code>false</code>.
	 */
	public boolean reference() default false;
}
