package com.fenreren.giml.cssgenerator;

import com.fenreren.giml.description.StyleDescription;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets each CSS property of a rule, with its value, on the ej.style style of the rule.
 */
public class EjStyleDescription implements StyleDescription {

	@Override
	public String getClassName() {
		return "ej.style.Style";
	}

	@Override
	public void generateStyle(String id, LinkedHashMap<String, String> attributes, StringWriter writerStyleSheetDeclarations) {
		// Properties are written in the map's insertion order.
		for (Map.Entry<String, String> property : attributes.entrySet()) {
			writerStyleSheetDeclarations.append(id).append(".setProperty(").append(literal(property.getKey())).append(", ")
					.append(literal(property.getValue())).append(");\n");
		}
	}

	/**
	 * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled
	 * again.
	 */
	private static String literal(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
