package telriro;

/**
 * Immutable pair of integers.
 */
public final class IntPair {
    /** First element of the integer pair. */
    public final int first;
    /** Second element of the integer pair. */
    public final int second;

    /**
     * Constructor.
     * 
     * @param i the value of the first element.
     * @param j the value of the second element.
     */
    public IntPair(final int i, final int j) {
        super();

        // The fields are final, so a pair never changes after construction.
        first = i;
        second = j;
    }
}
