/*
 * Element that takes all its attributes through the constructor: max, value and width are
 * required, while ratio defaults to 0.5 and visible to true.
 */
package com.example.ui;

import ej.giml.annotation.Element;
import ej.giml.annotation.ElementAttribute;
import ej.giml.annotation.ElementConstructor;
import ej.giml.annotation.ElementRequiredAttribute;

/**
 * Attributes of each base type.
 */
@Element
public class Gauge extends Widget {
	private final long max;
	private final double value;
	private final float ratio;
	private final boolean visible;
	private final int width;

	/**
	 * Each parameter is copied to a final field, so the gauge does not change after construction.
	 */
	@ElementConstructor
	public Gauge(@ElementRequiredAttribute long max, @ElementRequiredAttribute double value,
			@ElementAttribute(defaultValue = "0.5") float ratio, @ElementAttribute(defaultValue = "true") boolean visible,
			@ElementRequiredAttribute int width) {
		this.max = max;
		this.value = value;
		this.ratio = ratio;
		this.visible = visible;
		this.width = width;
	}
}
