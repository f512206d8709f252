/*
 * Supplies the NLS variant that decodes strings in place, at the binary file's own address.
 */
package com.fenreren.giml.runtime.nls;

import java.io.IOException;

/**
 * {@link ImmutablesNLSFactory} instantiating an {@link ImmutablesNLSNative}
 */
public class ImmutablesNLSNativeFactory implements ImmutablesNLSFactory {

    @Override
    public AbstractImmutablesNLS newGIMLImmutablesNLS(final String header, final String gimlNlsBinaryFile) throws IOException {
        // Throws IOException if that address cannot be retrieved.
        return new ImmutablesNLSNative(header, gimlNlsBinaryFile);
    }
}
