package ej.giml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;

/**
 * That annotation attached to a class describes the target class as a GIML
 * element.
 */
@SupportedSourceVersion(SourceVersion.RELEASE_7)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface Element {
	/**
	 * @return Element name when serialized. Default value is derived from the
	 *         annotated class name.
	 */
	String name() default "";

	/**
	 * @return <code>true</code> if the element being defined is the root element
	 *         of the whole GIML data structure. Default is <code>false</code>.
	 */
	public boolean root() default false;
	
	/**
	 * @return Element friendly name used in UI. Default value is derived from the
	 *         annotated class name.
	 */
	String friendlyName() default "";
	
	/**
	 * @return Element description used in UI.
	 */
	String description() default "";
}
