/*
 * STAND-IN for the platform's memory library (com.fenreren.memory), which no registry serves: a memory is the
 * content of a file loaded by MemoryHelper.newMemory, read by StringDecoder.
 */
package com.fenreren.memory;

/**
 * A memory holding the bytes of a file.
 */
public final class Memory {
	final byte[] bytes;

	Memory(byte[] bytes) {
		this.bytes = bytes;
	}
}
