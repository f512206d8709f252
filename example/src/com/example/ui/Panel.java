/*
 * Gathers widgets in the order add receives them; the list keeps duplicates.
 */
package com.example.ui;

import java.util.ArrayList;
import java.util.List;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementChild;

/**
 * A default child, repeatable.
 */
@Element
public class Panel extends Widget {
	private final List<Widget> widgets = new ArrayList<>();

	@ElementChild(cardinality = 20)
	public void add(Widget widget) {
		widgets.add(widget);
	}
}
