package telriro;

/**
 * Base class for GIML exceptions.
 */
public class GimlException extends Exception {
	/** Creates instance of <code>GimlException</code> with the specified message. */
	public GimlException(String msg) {
		// This is a checked exception, so callers must catch or declare it.
		super(msg);
	}
}
