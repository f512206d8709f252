/*
 * Checked exception that GIMLModelFactory throws when an element's depth contradicts its
 * Description's isRoot flag.
 */
package com.fenreren.giml.model.exception;

public class GIMLMisplacedElementException extends GIMLModelException {

	private static final long serialVersionUID = 3877680030351423296L;

	public GIMLMisplacedElementException(String message) {
		super(message);
	}

	public GIMLMisplacedElementException(String message, Throwable cause) {
		super(message, cause);
	}

}
