/*
 * Collects labels keyed by their shortcut, kept in insertion order by the LinkedHashMap; addItem
 * is annotated as a child named item with cardinality 10.
 */
package com.example.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementChild;
import ej.giml.annotation.ElementRequiredAttribute;

/**
 * A named repeatable child with an attribute.
 */
@Element
public class Menu extends Widget {
	private final Map<String, Label> items = new LinkedHashMap<>();

	@ElementChild(name = "item", cardinality = 10)
	public void addItem(Label label, @ElementRequiredAttribute(name = "shortcut") String shortcut) {
		// A repeated shortcut replaces the earlier label but keeps that entry's original position.
		items.put(shortcut, label);
	}
}
