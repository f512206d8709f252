package telriro;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the binary file of a model. The file holds a header (offset as long, total length and object table length as chars), the
 * object table, the body and the string table.
 * <p>
 * Integers are written as sequences of bytes, highest bits first. Each leading byte holds 7 bits and has its lowest bit set; the
 * last byte holds the lowest 7 bits and has its lowest bit cleared.
 */
public class BinaryModelWriter {
    /** The OutputStream on which the file is written. */
    private final OutputStream out;
    /** The objects. */
    private final CountingByteArrayOutputStream body;
    /** The strings. */
    private final CountingByteArrayOutputStream strings;
    /** The string indexes. */
    private final Map stringIndices;
    /** The String encoder. */
    private final StringEncoder stringEncoder;
    /** The Map of the objects. */
    private final ObjectTable objects;

    /**
     * Writes the specified integer.
     * 
     * @param i the integer to write.
     */
    public void writeInt(final int i) {
        if (i == Integer.MIN_VALUE) {
            // These are the bytes the five-byte branch gives for MIN_VALUE. write keeps only the
            // low 8 bits, so the stream gets 0xF1, 0x01, 0x01, 0x01, 0x00.
            this.body.write(0xFFFFFFF1);
            this.body.write(0xFFFFF801);
            this.body.write(0xFFFC0001);
            this.body.write(0xFE000001);
            this.body.write(0);
            return;
        }

        // Take the absolute value of i. The '~' operator is different from
        // '-'
        // in that '~i' is '-i-1' (by one off). It is important to do so as
        // this ensures positive numbers are handled uniformly with negative
        // numbers while assigning positive numbers to the 'even'
        // component.
        final int absi;

        // Using ~i makes the single-byte range -64..63, the full 7-bit two's complement range. For
        // example -64 gives absi 63 and is written as the one byte 0x80.
        if (i < 0) {
            absi = ~i;
        } else {
            absi = i;
        }

        if ((absi & 0x0000003F) == absi) {
            // 6 significant bits and the sign: the last byte is enough
        } else if ((absi & 0x00001FFF) == absi) {
            // 13 significant bits: one leading byte
            this.body.write(1 | (i >> 6));
        } else if ((absi & 0x000FFFFF) == absi) {
            // 20 significant bits: two leading bytes
            this.body.write(1 | (i >> 13));
            this.body.write(1 | (i >> 6));
        } else if ((absi & 0x07FFFFFF) == absi) {
            // 27 significant bits: three leading bytes
            this.body.write(1 | (i >> 20));
            this.body.write(1 | (i >> 13));
            this.body.write(1 | (i >> 6));
        } else {
            // We need all 5 bytes to store this integer
            this.body.write(1 | (i >> 27));
            this.body.write(1 | (i >> 20));
            this.body.write(1 | (i >> 13));
            this.body.write(1 | (i >> 6));
        }
        // The last byte always has bit 0 cleared; it holds the low 7 bits in positions 1..7.
        this.body.write(i << 1);
    }

    /**
     * Writes the specified byte, encoded as an integer (see {@link #writeInt(int)}).
     * 
     * @param b the byte to write.
     */
    public void writeByte(final byte b) {
        writeInt(b);
    }

    /**
     * Writes the specified short, encoded as an integer (see {@link #writeInt(int)}).
     * 
     * @param s the short to write.
     */
    public void writeShort(final short s) {
        writeInt(s);
    }

    /**
     * Writes the specified int as an unsigned value. Note: this is a more space efficient way to encode non-negative int numbers than
     * writeInt because no sign bit is needed.
     * 
     * @param i the integer to encode.
     */
    public void writeUnsignedInt(final int i) {
        // Check most common case, first. Is it a 7 bit value?
        if ((i & 0x0000007F) == i) {
            // The last byte is enough.
        } else if ((i & 0x00003FFF) == i) { // Is it a 14 bit value?
            // One leading byte.
            this.body.write(1 | (i >>> 6));
        } else if ((i & 0x001FFFFF) == i) { // Is it a 21 bit value?
            // Two leading bytes.
            this.body.write(1 | (i >>> 13));
            // Example: 200 needs 14 bits and is written as 0x03, 0x90. A negative int always takes
            // the five-byte branch.
            this.body.write(1 | (i >>> 6));
        } else if ((i & 0x0FFFFFFF) == i) { // Is it a 28 bit value?
            // Three leading bytes.
            this.body.write(1 | (i >>> 20));
            this.body.write(1 | (i >>> 13));
            this.body.write(1 | (i >>> 6));
        } else {
            // We need all 5 bytes to store this integer
            this.body.write(1 | (i >>> 27));
            this.body.write(1 | (i >>> 20));
            this.body.write(1 | (i >>> 13));
            this.body.write(1 | (i >>> 6));
        }
        this.body.write(i << 1);
    }

    /**
     * Writes the specified long.
     * 
     * @param l the long to write.
     */
    public void writeLong(final long l) {
        // Negating Long.MIN_VALUE overflows back to itself. These are the ten bytes the
        // full-length branch gives once each is cut to 8 bits: 0xFF, then eight 0x01, then 0x00.
        if (l == Long.MIN_VALUE) {
            this.body.write(0xFFFFFFFF);
            this.body.write(0xFFFFFF01);
            this.body.write(0xFFFF8001);
            this.body.write(0xFFC00001);
            this.body.write(0xE0000001);
            this.body.write(1);
            this.body.write(1);
            this.body.write(1);
            this.body.write(1);
            this.body.write(0);
            return;
        }

        // Take the absolute value of l.
        final long absl;

        if (l < 0) {
            // The magnitude here is -l, not ~l, so the single-byte range is -63..63.
            absl = -l;
        } else {
            absl = l;
        }

        if ((absl & 0x003FL) == absl) {
            // 6 significant bits and the sign: the last byte is enough
        } else if ((absl & 0x1FFFL) == absl) {
            // 13 significant bits: one leading byte
            this.body.write((int) (1 | (l >> 6)));
        } else if ((absl & 0x000FFFFFL) == absl) {
            // 20 significant bits: two leading bytes
            this.body.write((int) (1 | (l >> 13)));
            this.body.write((int) (1 | (l >> 6)));
        } else if ((absl & 0x07FFFFFFL) == absl) {
            // 27 significant bits: three leading bytes
            this.body.write((int) (1 | (l >> 20)));
            this.body.write((int) (1 | (l >> 13)));
            this.body.write((int) (1 | (l >> 6)));
        } else if ((absl & 0x3FFFFFFFFL) == absl) {
            // 34 significant bits: four leading bytes
            this.body.write((int) (1 | (l >> 27)));
            this.body.write((int) (1 | (l >> 20)));
            this.body.write((int) (1 | (l >> 13)));
            this.body.write((int) (1 | (l >> 6)));
        } else if ((absl & 0x1FFFFFFFFFFL) == absl) {
            // 41 significant bits: five leading bytes
            this.body.write((int) (1 | (l >> 34)));
            this.body.write((int) (1 | (l >> 27)));
            this.body.write((int) (1 | (l >> 20)));
            this.body.write((int) (1 | (l >> 13)));
            this.body.write((int) (1 | (l >> 6)));
        } else if ((absl & 0x00FFFFFFFFFFFFL) == absl) {
            // 48 significant bits: six leading bytes
            this.body.write((int) (1 | (l >> 41)));
            this.body.write((int) (1 | (l >> 34)));
            this.body.write((int) (1 | (l >> 27)));
            this.body.write((int) (1 | (l >> 20)));
            this.body.write((int) (1 | (l >> 13)));
            this.body.write((int) (1 | (l >> 6)));
        } else if ((absl & 0x007FFFFFFFFFFFFFL) == absl) {
            // 55 significant bits: seven leading bytes
            this.body.write((int) (1 | (l >> 48)));
            this.body.write((int) (1 | (l >> 41)));
            this.body.write((int) (1 | (l >> 34)));
            this.body.write((int) (1 | (l >> 27)));
            this.body.write((int) (1 | (l >> 20)));
            this.body.write((int) (1 | (l >> 13)));
            this.body.write((int) (1 | (l >> 6)));
        } else if ((absl & 0x3FFFFFFFFFFFFFFFL) == absl) {
            // 62 significant bits: eight leading bytes
            this.body.write((int) (1 | (l >> 55)));
            this.body.write((int) (1 | (l >> 48)));
            this.body.write((int) (1 | (l >> 41)));
            this.body.write((int) (1 | (l >> 34)));
            this.body.write((int) (1 | (l >> 27)));
            this.body.write((int) (1 | (l >> 20)));
            this.body.write((int) (1 | (l >> 13)));
            this.body.write((int) (1 | (l >> 6)));
        } else {
            // We need all 10 bytes to store this long
            this.body.write((int) (1 | (l >> 62)));
            this.body.write((int) (1 | (l >> 55)));
            this.body.write((int) (1 | (l >> 48)));
            this.body.write((int) (1 | (l >> 41)));
            this.body.write((int) (1 | (l >> 34)));
            this.body.write((int) (1 | (l >> 27)));
            this.body.write((int) (1 | (l >> 20)));
            this.body.write((int) (1 | (l >> 13)));
            this.body.write((int) (1 | (l >> 6)));
        }
        this.body.write((int) (l << 1));
    }

    /**
     * Writes the specified boolean in the body.
     * 
     * @param bool the boolean to write.
     */
    public void writeBoolean(final boolean bool) {
        // This is written as one raw byte 0x01 or 0x00, not through writeInt, so it must be read
        // back as a plain byte.
        this.body.write((bool == true) ? 1 : 0);
    }

    /**
     * Writes the specified float in the body.
     * 
     * @param f the float to write.
     */
    public void writeFloat(final float f) {
        try {
            // Note : convert the float into an array of bytes with the
            // right format
            DataOutputStream dos;

            // DataOutputStream writes the 4 IEEE 754 bytes big-endian, not var-int encoded. It is
            // not closed, because closing it would close body.
            dos = new DataOutputStream(this.body);
            dos.writeFloat(f);
        } catch (final IOException e) {
            // body is in memory, so an IOException is not expected here; if one occurs it is
            // turned into an InternalError.
            throw new InternalError(e.toString());
        }
    }

    /**
     * Writes the specified double in the body.
     * 
     * @param d the double to write.
     */
    public void writeDouble(final double d) {
        try {
            // Note : convert the double into an array of bytes with the
            // right format
            DataOutputStream dos;

            dos = new DataOutputStream(this.body);
            dos.writeDouble(d);
        } catch (final IOException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Writes the specified String.
     * 
     * @param s the String to write.
     */
    public void writeString(final String s) {
        // Search for the String in the String table. If not, add it.
        Integer index;

        // s must not be null, because StringEncoder cannot encode null. Equal strings are stored
        // once and share one index.
        index = (Integer) this.stringIndices.get(s);
        if (index == null) {
            final byte[] encoded;

            encoded = this.stringEncoder.encode(s);
            // The index is a byte offset into the string table, not a count of strings. The first
            // string gets 0.
            index = Integer.valueOf(this.strings.getCount());
            this.strings.write(encoded, 0, encoded.length);
            this.stringIndices.put(s, index);
        }
        // So we encoded this by shifting the var-int string table index to
        // left by one bit position (times two) because the lowest (first)
        // bit is set to '0' -- this indicates a string and not an index.
        writeUnsignedInt(index.intValue() << 1);
    }

    /**
     * Writes an index in the body.
     * 
     * @param i the index to write.
     */
    public void writeIndex(final int i) {
        // Write an object index at the current position in the output
        // stream.
        writeUnsignedInt(i << 1 | 1);
    }

    /**
     * Adds the index of an object instance to the map of the objects.
     * 
     * @param i the index of the object instance to add.
     */
    public void writeObjectRef(final int i) {
        // The entry maps i to the current body byte count, so it points at whatever is written to
        // body next.
        this.objects.addEntry(Integer.valueOf(i), i, this.body.getCount());
    }

    /**
     * Finishes writing the file. It writes the header, the objects, the body and the strings, flushes and closes the streams.
     * 
     * @param offset the offset written in the header
     * @throws IOException
     */
    public void finish(final long offset) throws IOException {
        // Calculate the offset, number of elements and total length of the
        // object entries.
        final BufferEntry entry;

        entry = new BufferEntry();
        // build must run before writeTo, because it returns the table length that the header
        // needs.
        final int tableLength = this.objects.build();
        entry.offset = offset;
        // The 12 is the header itself: an 8-byte long plus two 2-byte chars. Example: a 20-byte
        // table and a 100-byte body give length 32 and count 132; the string table is not counted.
        entry.length = tableLength + 12;
        entry.count = entry.length + this.body.getCount();
        // Write the entry header with the following format:
        // Long (offset)
        // Char (total count)
        // Char (length)
        DataOutputStream dos;

        dos = new DataOutputStream(this.out);
        dos.writeLong(entry.offset);
        // writeChar keeps only the low 16 bits, so each field holds values up to 65535 unchanged.
        dos.writeChar(entry.count);
        dos.writeChar(entry.length);
        // Write the objects
        this.objects.writeTo(this.out);
        this.body.writeTo(this.out);
        this.strings.writeTo(this.out);
        // Flushes all the streams
        this.out.flush();
        // out is closed here, so the writer cannot be used after finish.
        this.out.close();
        this.body.close();
        this.strings.close();
    }

    /**
     * Constructor.
     * 
     * @param out the OutputStream on which the file is written.
     */
    public BinaryModelWriter(final OutputStream out) {
        this(out, 2.0F);
    }

    /**
     * Constructor.
     * 
     * @param out the OutputStream on which the file is written.
     */
    public BinaryModelWriter(final OutputStream out, final float indexRatio) {
        this.out = out;
        this.body = new CountingByteArrayOutputStream();
        this.strings = new CountingByteArrayOutputStream();
        this.stringIndices = new HashMap();
        this.stringEncoder = new StringEncoder();
        this.objects = new ObjectTable(indexRatio);
    }
}
