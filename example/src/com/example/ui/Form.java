/*
 * Element holding an optional title label and up to ten field widgets, each field added with a
 * weight that defaults to 1.
 */
package com.example.ui;

import java.util.ArrayList;
import java.util.List;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementAttribute;
import ej.giml.annotation.ElementChild;

/**
 * Several unordered elements, one of them repeatable.
 */
@Element
public class Form extends Widget {
	/**
	 * Keeps the fields in the order they are added.
	 */
	private final List<Widget> fields = new ArrayList<>();
	private Label title;

	@ElementChild(name = "title")
	public void setTitle(Label title) {
		this.title = title;
	}

	@ElementChild(name = "field", cardinality = 10)
	public void addField(Widget field, @ElementAttribute(defaultValue = "1") int weight) {
		fields.add(field);
	}
}
