package com.fenreren.giml.runtime.nls;

import com.fenreren.memory.MemoryHelper;
import com.fenreren.memory.StringDecoder;

import java.io.IOException;

/**
 * {@link AbstractImmutablesNLS} reading its strings directly from the address of a binary file
 */
public class ImmutablesNLSNative extends AbstractImmutablesNLS {
    
    private final int startAddress;

    /**
     * Constructor
     *  
     * @param header Header table semantic
     * @param gimlNlsBinaryFile The binary file with nls bytes in it
     * @throws IOException : error if the address of the binary file cannot be retrieved.
     */
    public ImmutablesNLSNative(final String header, final String gimlNlsBinaryFile) throws IOException {
        // The address must be set before initialize(), which adds startAddress() to every locale
        // position.
        this.startAddress = MemoryHelper.getAddress(gimlNlsBinaryFile);
        initialize(header);
    }

    /**
     * decode a string at the address where it is located
     * {@link AbstractImmutablesNLS#decodeString(int)}
     * 
     * @param address
     *            where string is located
     */
    @Override
    protected String decodeString(int address) {
        // Here the address is absolute, startAddress() plus the table offset.
        return StringDecoder.decodeString(address);
    }
    
    /**
     * The start address for pointer translation table containing address to translate.
     * 
     * @return address of the binary file. 
     */
    @Override
    protected int startAddress() {
        return startAddress;
    }
}
