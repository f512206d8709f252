package telriro;

/**
 * This is a checked GimlException raised for validation failures.
 */
public final class GimlValidationException extends GimlException {
	/** Creates instance of <code>GimlValidationException</code> with the specified message. */
	public GimlValidationException(String msg) {
		super(msg);
	}
}
