package com.fenreren.giml.cssgenerator;

import com.fenreren.giml.description.StyleDeclaration;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * Declares the ej.style style sheet and the style of each rule in the code generated from CSS files.
 */
public class EjStyleDeclaration implements StyleDeclaration {
	private static final String STYLE_SHEET_CLASS = "ej.style.StyleSheet";
	private static final String STYLE_CLASS = "ej.style.Style";

	private final StringWriter writer = new StringWriter();
	/** The variables already declared: a rule reuses the style variable of the previous one. */
	private final Set<String> declared = new HashSet<>();

	@Override
	public void generateStyleSheetDeclaration(String id) {
		// The style sheet variable is final, so each id may pass through here only once.
		writer.append("final ").append(STYLE_SHEET_CLASS).append(' ').append(id).append(" = new ").append(STYLE_SHEET_CLASS).append("();\n");
	}

	@Override
	public void generateStyleInitialization(String id) {
		// Only the first initialization of an id declares its type; later ones reassign the
		// existing variable, so a reused id never gets a second declaration.
		if (declared.add(id)) {
			writer.append(STYLE_CLASS).append(' ');
		}
		writer.append(id).append(" = new ").append(STYLE_CLASS).append("();\n");
	}

	@Override
	public StringWriter getWriter() {
		return writer;
	}
}
