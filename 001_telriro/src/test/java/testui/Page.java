/*
 * Root test element: the required id and the optional order, default 0, are constructor
 * attributes, and its one unnamed child is the body.
 */
package testui;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementAttribute;
import ej.giml.annotation.ElementChild;
import ej.giml.annotation.ElementConstructor;
import ej.giml.annotation.ElementRequiredAttribute;

/** A root with one body: content kind 2. */
@Element(root = true)
public class Page {
	@ElementConstructor
	public Page(@ElementRequiredAttribute String id, @ElementAttribute(defaultValue = "0") int order) {
	}

	@ElementChild
	public void setBody(Object body) {
	}
}
