package ej.giml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;

/**
 * Describes a special type of attribute of an element described using {@link Element} annotation.
 * This attribute is mandatory and does not have any default value. It is described as a
 * constructor parameter annotated with that annotation.  
 */
@SupportedSourceVersion(SourceVersion.RELEASE_7)
@Target (ElementType.PARAMETER)
@Retention(RetentionPolicy.SOURCE)
public @interface ElementRequiredAttribute {
	/**
	 * @return Optional value. The attribute name. Default value is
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
