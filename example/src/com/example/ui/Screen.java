/*
 * Holds a screen's id and title, both fixed at construction, and one content widget set
 * afterwards; the class is annotated as the root element with a description.
 */
package com.example.ui;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementAttribute;
import ej.giml.annotation.ElementChild;
import ej.giml.annotation.ElementConstructor;
import ej.giml.annotation.ElementRequiredAttribute;

/**
 * A root element, with its id, a defaulted title and one content.
 */
@Element(root = true, description = "A screen of the application")
public class Screen {
	private final String id;
	private final String title;
	/**
	 * Not final: each setContent call replaces the previous widget, so only the last one is kept;
	 * null until the first call.
	 */
	private Widget content;

	@ElementConstructor
	public Screen(@ElementRequiredAttribute String id, @ElementAttribute(defaultValue = "Untitled") String title) {
		this.id = id;
		this.title = title;
	}

	@ElementChild
	public void setContent(Widget content) {
		this.content = content;
	}
}
