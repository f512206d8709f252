package telriro;

/**
 * The five content kinds of an element node, numbered 1 to 5 in this order by
 * {@link FactoryMethodGenerator#contentKind}.
 */
enum ContentKind
{
    /** 1: the node has no element. */
    NO_ELEMENT,
    /** 2: the node has a single element with a maximal cardinality of 1, or ordered elements. */
    SINGLE_OR_ORDERED_ELEMENTS,
    /** 3: the node has a single element which may be repeated. */
    SINGLE_REPEATABLE_ELEMENT,
    /** 4: the node has several unordered elements which may each appear at most once. */
    UNORDERED_SINGLE_ELEMENTS,
    /** 5: the node has several unordered elements of which some may be repeated. */
    UNORDERED_REPEATABLE_ELEMENTS;

    /**
     * Returns the content kinds, in the order of their numbers.
     *
     * @return the content kinds.
     */
    static ContentKind[] kinds() {
        // The generator's numbers are the ordinal plus one, so reordering or adding constants
        // changes them. CodeGeneratorSwitchMaps sizes its table for exactly five kinds.
        return values();
    }
}
