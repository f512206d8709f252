package telriro;

/**
 * Plain holder for an offset, a length and a count.
 */
final class BufferEntry
{
  /**
   * Public mutable fields; the class itself checks no ranges.
   */
  public long offset;
  public int length;
  public int count;
}
