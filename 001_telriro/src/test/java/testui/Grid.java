package testui;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementChild;

/** Several unordered elements, each at most once: content kind 4. */
@Element
public class Grid {
	/**
	 * The child tag is <top>, and the method must be the prefix plus the capitalized name: set +
	 * Top.
	 */
	@ElementChild(name = "top")
	public void setTop(Object top) {
	}

	@ElementChild(name = "bottom")
	public void setBottom(Object bottom) {
	}
}
