package telriro;

/**
 * This is a checked GimlException for template errors.
 */
public final class TemplateException extends GimlException {
	/** Creates instance of <code>TemplateException</code> with the specified message. */
	public TemplateException(String msg) {
		super(msg);
	}
}
