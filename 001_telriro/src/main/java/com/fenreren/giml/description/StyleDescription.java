package com.fenreren.giml.description;

import java.io.StringWriter;
import java.util.LinkedHashMap;

public interface StyleDescription {
    /**
     * Returns the name of the Java class described by this StyleDescription.
     * 
     * @return the name of the Java class described by this StyleDescription.
     */
    public String getClassName();

    /**
     * Generates part of method code that applies the style to an element.
     * 
     * @param elementVarname String identifying the Java variable which holds the element.
     * @param attributes Map of the attributes of the element.
     * @param out StringWriter on which the code is generated.
     */
    public void generateStyle(final String elementVarname, final LinkedHashMap attributes, final StringWriter out);
}
