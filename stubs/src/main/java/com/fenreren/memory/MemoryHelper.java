/*
 * STAND-IN for the platform's memory library (com.fenreren.memory), which no registry serves. newMemory loads a class
 * path resource (through the thread's context class loader); getAddress stands in for the device, where the file lies
 * in the flat memory at an address: here the files are loaded, each once, into one byte array, the flat memory, that
 * StringDecoder.decodeString(int) reads.
 */
package com.fenreren.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives access to the files of the application.
 */
public final class MemoryHelper {
	/** Address of the first file in the flat memory: address 0 is never one. */
	private static final int BASE = 0x100;

	/** The flat memory, and the address of each file loaded in it. */
	static byte[] flat = new byte[BASE];
	private static final Map<String, Integer> addresses = new HashMap<>();

	private MemoryHelper() {
	}

	/**
	 * Loads a file into a memory.
	 *
	 * @param file the class path resource of the file.
	 * @return the memory holding the file.
	 * @throws IOException if the file cannot be read.
	 */
	public static Memory newMemory(String file) throws IOException {
		return new Memory(read(file));
	}

	/**
	 * Returns the address of a file in the flat memory.
	 *
	 * @param file the class path resource of the file.
	 * @return the address of the first byte of the file.
	 * @throws IOException if the file cannot be read.
	 */
	public static synchronized int getAddress(String file) throws IOException {
		Integer address = addresses.get(file);
		if (address == null) {
			final byte[] bytes = read(file);
			address = flat.length;
			flat = Arrays.copyOf(flat, flat.length + bytes.length);
			System.arraycopy(bytes, 0, flat, address, bytes.length);
			addresses.put(file, address);
		}
		return address;
	}

	private static byte[] read(String file) throws IOException {
		final String name = file.startsWith("/") ? file.substring(1) : file;
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("No resource " + file + " on the class path");
			}
			return in.readAllBytes();
		}
	}
}
