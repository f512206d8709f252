package testui;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementChild;
import ej.giml.annotation.ElementRequiredAttribute;

/** Several unordered elements, one repeatable with an attribute: content kind 5. */
@Element
public class Table {
	@ElementChild(name = "head")
	public void setHead(Object head) {
	}

	/**
	 * key is an attribute of each <row> tag. A row without it is refused by the generator.
	 */
	@ElementChild(name = "row", cardinality = 9)
	public void addRow(Object row, @ElementRequiredAttribute(name = "key") int key) {
	}
}
