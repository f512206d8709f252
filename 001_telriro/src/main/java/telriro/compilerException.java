package telriro;

/**
 * Thrown when the GIML input cannot be compiled, with a message describing the error.
 */

public final class compilerException extends Exception {
    /**
     * Construct the exception with a message.
     * 
     * @param message the error message.
     */
    public compilerException(String message) {
        super(message);
    }
}
