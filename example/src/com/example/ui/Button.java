package com.example.ui;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementConstructor;
import ej.giml.annotation.ElementRequiredAttribute;

/**
 * A reference to another root: the screen the button opens.
 */
@Element
public class Button extends Widget {
	private final String text;
	private final String target;

	/**
	 * target names another root, so it is a reference attribute and must be a String.
	 */
	@ElementConstructor
	public Button(@ElementRequiredAttribute String text, @ElementRequiredAttribute(reference = true) String target) {
		this.text = text;
		this.target = target;
	}
}
