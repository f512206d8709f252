/*
 * Checked exception that GIMLModelFactory throws when a template name matches, ignoring case, a
 * known tag or child element.
 */
package com.fenreren.giml.model.exception;

public class GIMLTemplateInvocationException extends GIMLModelException {

	private static final long serialVersionUID = -4923168218973056362L;

	public GIMLTemplateInvocationException(String message) {
		super(message);
	}

	public GIMLTemplateInvocationException(String message, Throwable cause) {
		super(message, cause);
	}

}
