package ej.giml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;

/**
 * The annotation to be attached on the constructor used to create an {@link Element}.
 * The constructor parameters are annotated with {@link ElementAttribute} or {@link ElementRequiredAttribute}. 
 */
@SupportedSourceVersion(SourceVersion.RELEASE_7)
@Target (ElementType.CONSTRUCTOR)
@Retention(RetentionPolicy.SOURCE)
public @interface ElementConstructor {

}
