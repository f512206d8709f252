package telriro;

import java.io.ByteArrayOutputStream;

/**
 * A {@link ByteArrayOutputStream} that exposes the number of bytes written so far.
 */
public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream
{
  /**
   * @return currently used buffer size.
   */
  public final int getCount()
  {
    // Reads the protected count directly; same value as size(), without its synchronization.
    return super.count;
  }
}
