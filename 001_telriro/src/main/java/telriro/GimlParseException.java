package telriro;

/**
 * This is a checked GimlException raised for parse failures.
 */
public final class GimlParseException extends GimlException {
	/** Create <code>GimlParseException</code> with the specified message. */ 
	public GimlParseException(String msg) {
		super(msg);
	}
}
