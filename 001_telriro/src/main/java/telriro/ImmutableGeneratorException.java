package telriro;

/**
 * This class wraps internal exceptions when the {@link ImmutableGenerator} fails to generate the NLS Immutable
 */
public final class ImmutableGeneratorException extends Exception
{
  /**
   * Constructor
   * @param message  message describing the exception
   */
  public ImmutableGeneratorException(String message)
  {
    // Checked, so callers of the generator constructor must handle rejected message IDs.
    super(message);
  }
}
