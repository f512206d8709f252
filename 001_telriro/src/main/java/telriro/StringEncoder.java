package telriro;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Encoder for Strings. Strings are encoded in UTF-8 if they contain characters that cannot be represented in US-ASCII (7 bits);
 * otherwise they are encoded in ASCII to have a more compact binary representation.
 * 
 * <pre>{@code
 *  First header byte: { UTF8  Short  Length }
 *  UTF8: 1 if UTF-8; 0 if ASCII
 *  Short: 1 if the length (0 to 63) is held in the remaining 6 bits of the header byte;
 *         0 if the length (up to 16383) is held on 14 bits: the remaining 6 bits and a second header byte
 * }</pre>
 */
public final class StringEncoder {
    /** Charset UTF-8. */
    private final Charset utf8Charset;
    /** Charset US-ASCII. */
    private final Charset asciiCharset;
    /** Encoder for Strings. */
    private final CharsetEncoder asciiEncoder;

    /**
     * Constructor.
     */
    public StringEncoder() {
        utf8Charset = Charset.forName("UTF-8");

        asciiCharset = Charset.forName("US-ASCII");

        asciiEncoder = asciiCharset.newEncoder();
    }

    /**
     * Encodes the specified String.
     * 
     * @param s The String to encode. Must not be null.
     * 
     * @return the encoded String as a sequence of bytes.
     */
    public final byte[] encode(final String s) {
        final Charset charset;
        int headerFlags;

        headerFlags = 0;
        // CharsetEncoder is stateful, so one StringEncoder must not be used from several threads
        // at once.
        if (!this.asciiEncoder.canEncode(s)) {
            // 0x80 is the UTF8 flag bit of the header byte.
            headerFlags = 0x80;
            charset = this.utf8Charset;
        } else {
            charset = this.asciiCharset;
        }

        // Convert the String into an array of bytes with the right charset.
        final byte[] bytes;

        bytes = s.getBytes(charset);

        // Encode the length of the String, 6 bits directly or 14 bits on 2
        // bytes.
        final int size;
        final byte[] encodedString;
        final int bytesIndex;

        // The length counts chars, not encoded bytes. In UTF-8 the byte count can be larger, for
        // example one byte-pair for the single char é.
        size = s.length();
        if (size <= 0x0000003F) {
            // Example: "abc" gets the header 0x43 followed by its 3 ASCII bytes.
            headerFlags |= 0x40;
            headerFlags |= size;
            bytesIndex = 1;
            encodedString = new byte[bytesIndex + bytes.length];
        } else {
            if (size > 0x00003FFF) {
                throw new IllegalArgumentException("Maximum String length exceeded");
            }
            // The header gets the top 6 bits of the 14-bit length and the second byte the low 8
            // bits. Example: length 300 gives 0x01, 0x2C.
            headerFlags |= size >> 8;
            bytesIndex = 2;
            encodedString = new byte[bytesIndex + bytes.length];
            encodedString[1] = (byte) size;
        }
        // The cast keeps the low 8 bits, so a header with 0x80 set becomes a negative byte value.
        encodedString[0] = (byte) headerFlags;
        // Append the Strings bytes at the end.
        System.arraycopy(bytes, 0, encodedString, bytesIndex, bytes.length);
        return encodedString;
    }
}
