package com.fenreren.giml.runtime.nls;

import java.io.IOException;

/**
 * Factory for AbstractImmutablesNLS
 */
public interface ImmutablesNLSFactory {

    /**
     * Instantiate a new AbstractImmutablesNLS
     * 
     * @param header Header of the string offset tables
     * @param nlsBinaryFile Binary file with NLS bytes in it
     * @return the new AbstractImmutablesNLS
     * @throws IOException if the binary file cannot be accessed
     */
    public AbstractImmutablesNLS newGIMLImmutablesNLS(final String header, final String nlsBinaryFile) throws IOException;

}
