package telriro;

/**
 * Signals the {@link DocumentReader} that the document with the specified id cannot be found.
 */
public final class DocumentNotFoundException extends GimlException {
    /**
     * Constructs a new DocumentNotFoundException.
     * 
     * @param id the id of the Document.
     */
    public DocumentNotFoundException(final String id) {
        // A null id is formatted by String.format as the text null.
        super(String.format("Cannot find document with id '%s'", id));
    }
}
