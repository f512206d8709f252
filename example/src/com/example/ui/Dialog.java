/*
 * Root element built with a required id, which can hold one header widget and one footer widget,
 * each given through its own child method.
 */
package com.example.ui;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementChild;
import ej.giml.annotation.ElementConstructor;
import ej.giml.annotation.ElementRequiredAttribute;

/**
 * A root with several unordered elements, each at most once.
 */
@Element(root = true)
public class Dialog {
	private final String id;
	private Widget header;
	private Widget footer;

	@ElementConstructor
	public Dialog(@ElementRequiredAttribute String id) {
		this.id = id;
	}

	/**
	 * Named children; setting one again replaces the earlier widget.
	 */
	@ElementChild(name = "header")
	public void setHeader(Widget header) {
		this.header = header;
	}

	@ElementChild(name = "footer")
	public void setFooter(Widget footer) {
		this.footer = footer;
	}
}
