/*
 * Holds a label's text and size, both fixed at construction, plus a bold flag that setBold can
 * change afterwards; the size parameter is annotated with a default of "12".
 */
package com.example.ui;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementAttribute;
import ej.giml.annotation.ElementConstructor;
import ej.giml.annotation.ElementRequiredAttribute;
import ej.giml.annotation.ElementSetter;

/**
 * A setter and a defaulted attribute.
 */
@Element
public class Label extends Widget {
	private final String text;
	private final int size;
	/**
	 * Not final, so setBold can change it; false until then.
	 */
	private boolean bold;

	@ElementConstructor
	public Label(@ElementRequiredAttribute String text, @ElementAttribute(defaultValue = "12") int size) {
		this.text = text;
		this.size = size;
	}

	@ElementSetter
	public void setBold(boolean bold) {
		this.bold = bold;
	}
}
