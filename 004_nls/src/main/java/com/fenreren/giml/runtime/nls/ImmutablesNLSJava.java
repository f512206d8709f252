package com.fenreren.giml.runtime.nls;

import com.fenreren.memory.Memory;
import com.fenreren.memory.MemoryHelper;
import com.fenreren.memory.StringDecoder;

import java.io.IOException;

/**
 * {@link AbstractImmutablesNLS} reading its strings from a memory loaded from a binary file
 */
public class ImmutablesNLSJava extends AbstractImmutablesNLS {
    
    private final Memory memory;

    /**
     * Constructor
     *  
     * @param header Header table semantic
     * @param nlsBinaryFile The binary file with nls bytes in it
     * @throws IOException : error if the binary file cannot be opened.
     */
    public ImmutablesNLSJava(final String header, final String nlsBinaryFile) throws IOException {
        // The memory must be assigned before initialize(), because initialize() decodes locale
        // names through decodeString().
        this.memory = MemoryHelper.newMemory(nlsBinaryFile);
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
        return StringDecoder.decodeString(memory, address);
    }
    
    /**
     * The start address for pointer translation table containing address to translate.
     * 
     * @return 0, as positions are offsets within the loaded memory. 
     */
    @Override
    protected int startAddress() {
        // Positions are already offsets into the loaded memory, so the base is zero.
        return 0;
    }
}
