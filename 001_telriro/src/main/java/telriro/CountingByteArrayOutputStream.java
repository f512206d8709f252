package telriro;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that gives access to the number of bytes already written.
 */
public final class CountingByteArrayOutputStream extends ByteArrayOutputStream {
    /**
     * Returns the number of bytes already written in this ByteArrayOutputStream.
     * 
     * @return the number of bytes already written in this ByteArrayOutputStream.
     */
    public final int getCount() {
        // This is the offset at which the next written byte will land.
        return this.count;
    }
}
