package testui;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementChild;

/** One repeatable element: content kind 3. */
@Element
public class Stack {
	/**
	 * One unnamed child taken up to 10 times: the binary holds no count for it.
	 */
	@ElementChild(cardinality = 10)
	public void add(Object child) {
	}
}
