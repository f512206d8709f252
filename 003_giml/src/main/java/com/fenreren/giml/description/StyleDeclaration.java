/*
 * Contract for producing stylesheet declaration and style initialization code for an id, with
 * getWriter exposing a StringWriter.
 */
package com.fenreren.giml.description;

import java.io.StringWriter;

public interface StyleDeclaration {

	void generateStyleSheetDeclaration(String id);
	void generateStyleInitialization(String id);

	StringWriter getWriter();
	
}
