/*
 * Checked exception that GIMLModelFactory throws when an element has no Description and its
 * parent's Description does not list it.
 */
package com.fenreren.giml.model.exception;

public class GIMLUnknownElementException extends GIMLModelException {

	private static final long serialVersionUID = 2734686970878483716L;

	public GIMLUnknownElementException(String message) {
		super(message);
	}

	public GIMLUnknownElementException(String message, Throwable cause) {
		super(message, cause);
	}

}
