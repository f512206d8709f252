/*
 * Common checked base for GIML model validation failures, so callers can catch them all with one
 * handler.
 */
package com.fenreren.giml.model.exception;

public class GIMLModelException extends Exception {

	private static final long serialVersionUID = -299864549411389206L;

	public GIMLModelException(String message) {
		super(message);
	}

	public GIMLModelException(String message, Throwable cause) {
		super(message, cause);
	}

}
