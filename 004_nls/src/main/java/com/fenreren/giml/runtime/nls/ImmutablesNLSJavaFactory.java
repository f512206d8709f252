/*
 * Supplies the NLS variant that loads the binary file into memory and reads its strings from
 * there.
 */
package com.fenreren.giml.runtime.nls;

import java.io.IOException;

public class ImmutablesNLSJavaFactory implements ImmutablesNLSFactory {

    @Override
    public AbstractImmutablesNLS newGIMLImmutablesNLS(final String header, final String nlsBinaryFile) throws IOException {
        // The constructor also initializes the locales, so invalid locale data fails here.
        return new ImmutablesNLSJava(header, nlsBinaryFile);
    }
}
