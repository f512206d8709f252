package telriro;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads back what BinaryModelWriter writes: the header, the object table, then the body value by value.
 */
final class BinaryModelReader {
	final long offset;
	/** Object table: index -> offset in the body. */
	final Map<Integer, Integer> objects = new LinkedHashMap<>();
	private final byte[] body;
	private final byte[] strings;
	private int position;

	BinaryModelReader(final byte[] file) throws IOException {
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(file));
		// The header is a long, two chars and the entry count. The body runs from byte length up
		// to byte count, and the string table runs from count to the end of the file.
		offset = in.readLong();
		final int count = in.readChar();
		final int length = in.readChar();
		for (int i = in.readChar(); --i >= 0;) {
			// Java evaluates arguments left to right, so the first int read is the index and the
			// second is the offset.
			objects.put(in.readInt(), in.readInt());
		}
		body = java.util.Arrays.copyOfRange(file, length, count);
		strings = java.util.Arrays.copyOfRange(file, count, file.length);
	}

	void seek(final int bodyOffset) {
		position = bodyOffset;
	}

	int position() {
		return position;
	}

	boolean atEnd() {
		return position == body.length;
	}

	/** A var-int: 7 bits a byte, highest first; every byte but the last has its lowest bit set. */
	long readVarLong() {
		// The cast to byte keeps the sign and the shift drops the flag bit, so the first group is
		// a signed 7-bit value. Examples: 0xFE gives -1; 0x03 then 0x04 gives (1 << 7) | 2 = 130.
		long value = (byte) (body[position] & 0xFE) >> 1; // the first group carries the sign
		// The flag is tested on the byte just used, then position moves on to the next group.
		while ((body[position++] & 1) != 0) {
			value = value << 7 | (body[position] & 0xFF) >>> 1;
		}
		return value;
	}

	int readUnsignedInt() {
		// Unsigned: starts at 0 and keeps only the low 32 bits when cast to int.
		long value = 0;
		do {
			value = value << 7 | (body[position] & 0xFF) >>> 1;
		} while ((body[position++] & 1) != 0);
		return (int) value;
	}

	boolean readBoolean() {
		return body[position++] != 0;
	}

	double readDouble() throws IOException {
		// Big-endian IEEE 754, as DataInputStream reads it.
		final double d = new DataInputStream(new ByteArrayInputStream(body, position, 8)).readDouble();
		position += 8;
		return d;
	}

	float readFloat() throws IOException {
		final float f = new DataInputStream(new ByteArrayInputStream(body, position, 4)).readFloat();
		position += 4;
		return f;
	}

	/** A string of the string table, or "#index" for a message index. */
	String readString() {
		final int value = readUnsignedInt();
		// The low bit selects the kind. Example: 7 gives "#3", and 6 gives the string at table
		// offset 3.
		return (value & 1) != 0 ? "#" + (value >>> 1) : decode(strings, value >>> 1);
	}

	/** Decodes a string written by StringEncoder at the given position. */
	static String decode(final byte[] bytes, final int at) {
		// Bit 7 marks UTF-8 and bit 6 the short form. Example: 0x45 is a short ASCII string of
		// length 5 starting at at + 1. Example: 0x01 followed by 0x02 is a long form of length 258
		// starting at at + 2.
		final int header = bytes[at] & 0xFF;
		final boolean isShort = (header & 0x40) != 0;
		final int length = isShort ? header & 0x3F : (header & 0x3F) << 8 | bytes[at + 1] & 0xFF;
		final int start = at + (isShort ? 1 : 2);
		if ((header & 0x80) == 0) {
			return new String(bytes, start, length, StandardCharsets.US_ASCII);
		}
		// UTF-8: the length counts chars, not bytes
		for (int end = start + length;; end++) {
			final String s = new String(bytes, start, end - start, StandardCharsets.UTF_8);
			if (s.length() == length && (end == bytes.length || (bytes[end] & 0xC0) != 0x80)) {
				return s;
			}
		}
	}
}
