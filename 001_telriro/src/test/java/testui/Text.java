/*
 * Test element: value is required and link is a reference attribute defaulting to empty, with one
 * setter for every primitive type except char.
 */
package testui;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementAttribute;
import ej.giml.annotation.ElementConstructor;
import ej.giml.annotation.ElementRequiredAttribute;
import ej.giml.annotation.ElementSetter;

/** Attributes of each type: no element, content kind 1. */
@Element
public class Text {
	@ElementConstructor
	public Text(@ElementRequiredAttribute String value, @ElementAttribute(defaultValue = "", reference = true) String link) {
	}

	@ElementSetter
	public void setB(byte b) {
	}

	@ElementSetter
	public void setS(short s) {
	}

	@ElementSetter
	public void setI(int i) {
	}

	@ElementSetter
	public void setL(long l) {
	}

	@ElementSetter
	public void setF(float f) {
	}

	@ElementSetter
	public void setD(double d) {
	}

	@ElementSetter
	public void setZ(boolean z) {
	}
}
