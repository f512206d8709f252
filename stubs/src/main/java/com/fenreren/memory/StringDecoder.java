/*
 * STAND-IN for the platform's memory library (com.fenreren.memory), which no registry serves: decodes the strings that
 * the GIML generator's StringEncoder writes, from a Memory or from the flat memory of MemoryHelper.getAddress.
 */
package com.fenreren.memory;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Decodes a string: a header byte (bit 7: UTF-8, else US-ASCII; bit 6: the length, in chars, is in the low 6 bits,
 * else in the low 6 bits and the next byte), then the bytes of the chars.
 */
public final class StringDecoder {

	private StringDecoder() {
	}

	/**
	 * @param memory the memory.
	 * @param offset the position of the string in the memory.
	 * @return the string.
	 */
	public static String decodeString(Memory memory, int offset) {
		return decode(memory.bytes, offset);
	}

	/**
	 * @param address the address of the string in the flat memory.
	 * @return the string.
	 */
	public static String decodeString(int address) {
		return decode(MemoryHelper.flat, address);
	}

	private static String decode(byte[] bytes, int at) {
		final int header = bytes[at] & 0xFF;
		final boolean isShort = (header & 0x40) != 0;
		final int length = isShort ? header & 0x3F : (header & 0x3F) << 8 | bytes[at + 1] & 0xFF;
		final int start = at + (isShort ? 1 : 2);
		final CharBuffer chars = CharBuffer.allocate(length);
		((header & 0x80) != 0 ? StandardCharsets.UTF_8 : StandardCharsets.US_ASCII).newDecoder()
				.decode(ByteBuffer.wrap(bytes, start, bytes.length - start), chars, true);
		return chars.flip().toString();
	}
}
