package com.fenreren.giml.description;

import java.io.StringWriter;
import java.util.LinkedHashMap;

public interface StyleDescription {

	// global

	String getClassName();

	// style initialization

	void generateStyle(String id, LinkedHashMap<String,String> attributes, StringWriter writerStyleSheetDeclarations);

}
