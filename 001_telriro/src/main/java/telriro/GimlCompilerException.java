package telriro;

/**
 * Thrown when the GIML input cannot be compiled, with a message describing the error.
 */

public final class GimlCompilerException extends Exception {
    /**
     * Construct the exception with a message.
     * 
     * @param message the error message.
     */
    public GimlCompilerException(String message) {
        // Only the message is kept, and no cause is attached.
        super(message);
    }
}
