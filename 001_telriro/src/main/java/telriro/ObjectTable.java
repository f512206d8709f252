package telriro;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The table of the root objects of a binary model: for each key, the index of the object and the offset of its first byte
 * in the body.
 * <p>
 * Once built, the table is written as a char holding the number of entries, then, for each entry in increasing key order,
 * the index and the offset as ints.
 */
public final class ObjectTable {
    /** The entries: key -> (index, offset). */
    private final Map entries;
    /** The built table. */
    private byte[] table;

    /**
     * Constructor.
     *
     * @param loadFactor the load factor of the map holding the entries until the table is built.
     */
    public ObjectTable(final float loadFactor) {
        // Starts with capacity 16. The map order does not matter, because build sorts the entries
        // by key.
        this.entries = new HashMap(16, loadFactor);
    }

    /**
     * Adds an object to the table.
     *
     * @param key the key of the object.
     * @param index the index of the object.
     * @param offset the offset of the object in the body.
     */
    public void addEntry(final Integer key, final int index, final int offset) {
        this.entries.put(key, new IntPair(index, offset));
    }

    /**
     * Builds the table.
     *
     * @return the length of the built table, in bytes.
     */
    public int build() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bytes);
        try {
            // Written as an unsigned 16-bit char, so the count must stay within 0..65535. Only its
            // low 16 bits are kept.
            dos.writeChar(this.entries.size());
            // The TreeMap copy orders the entries by Integer key, so the output does not depend on
            // hash order. The keys themselves are not written. Example: 2 entries give 2 + 2 * 8 =
            // 18 bytes.
            for (final Object value : new TreeMap(this.entries).values()) {
                final IntPair pair = (IntPair) value;
                dos.writeInt(pair.first);
                dos.writeInt(pair.second);
            }
        } catch (final IOException e) {
            // Writing to a ByteArrayOutputStream does not do real I/O, so an IOException here is
            // treated as an internal failure.
            throw new InternalError(e.toString());
        }
        this.table = bytes.toByteArray();
        return this.table.length;
    }

    /**
     * Writes the built table.
     *
     * @param out the stream on which the table is written.
     * @throws IOException if the table cannot be written.
     */
    public void writeTo(final OutputStream out) throws IOException {
        // Needs a prior call to build. Before that, table is null and the write fails with a
        // NullPointerException.
        out.write(this.table);
    }
}
