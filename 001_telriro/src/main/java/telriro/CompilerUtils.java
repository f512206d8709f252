package telriro;

import com.fenreren.giml.xml.model.Attribute;
import com.fenreren.giml.xml.model.Node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Sorting helpers used by the generator, and a bounded table of entries.
 */
public class CompilerUtils {

    /**
     * Transforms a attribute collection to a sorted attribute array.
     * 
     * @param node the node holding the attributes.
     * 
     * @return Attribute[] The attributes of the node, sorted.
     */
    public static Attribute[] sortedAttributes(Node node) {
        // The attribute set has no order of its own, so sorting gives the same order on every run.
        // attributeNames relies on this order.
        Set attributes = node.getAttributes();

        Attribute[] result = (Attribute[]) (attributes
                .toArray(new Attribute[attributes.size()]));
        Arrays.sort(result, new AttributeNameComparator());

        return result;
    }

    /**
     * Generate a table of attribute names for a specified node, in sorted attribute order.
     * 
     * @param node The node that contains attributes.
     * 
     * @return String[] A table that contains the attribute names.
     */
    public static String[] attributeNames(Node node) {
        // Starts at -1 because the index is incremented before each store, so the first name lands
        // at 0.
        int i = -1;
        Attribute[] atts = CompilerUtils.sortedAttributes(node);
        String[] names = new String[atts.length];

        for (Attribute att : atts) {
            names[++i] = att.getName();
        }

        return names;
    }

    /**
     * Returns the children of a node as a sorted list.
     * 
     * @param node the parent node.
     * @return a sorted list.
     */
    public static List sortedChildren(Node node) {
        List children = node.getChildren();

        List sortedChildren = new ArrayList();
        // The sort works on an array copy, so the node's own child list keeps its order.
        Node[] result = (Node[]) children.toArray(new Node[children.size()]);

        Arrays.sort(result, new NodeNameComparator());

        for (Node r : result) {
            sortedChildren.add(r);
        }
        return sortedChildren;
    }

    /**
     * Transform a collection of Strings to a sorted String array using the name comparator.
     * 
     * @param collection A collection of strings containing the original values.
     * 
     * @return String[] A table that contains the strings sorted.
     */
    public static String[] sortedNames(Collection collection) {

        // toArray throws ArrayStoreException if the collection holds anything but strings.
        String[] result = (String[]) collection.toArray(new String[collection.size()]);
        Arrays.sort(result, new CaseInsensitiveComparator());

        return result;
    }

    /**
     * Set maximum to default value.
     */
    public CompilerUtils() {
        this(255);
    }

    /**
     * Creates a container for storing up to 255 elements.
     * 
     * @param max not used, the maximum stays 255.
     */
    public CompilerUtils(int max) {
        super();
        // Fixed whatever the argument is, so addEntry rejects the 256th entry.
        maxEntries = 255;
        entries = new ArrayList();
    }

    /**
     * Adds an entry to the collection.
     * 
     * @param entry The entry to be added to the collection.
     * @exception IOException It will be thrown when there is no more space in the collection.
     */
    public void addEntry(BufferEntry entry) throws IOException {
        // The check comes before the add, so the table never holds more than maxEntries, and a
        // full table is left unchanged by the exception.
        if (entries.size() >= maxEntries) {
            throw new IOException("Maximum number of entries reached");
        }
        entries.add(entry);
    }

    /**
     * Obtains reference to entry with given position in the collection.
     * 
     * @param position
     *            position of the entry in the collection.
     * @return a reference to existing entry with given position.
     */
    public BufferEntry getEntry(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to entryCount() - 1.
        return (BufferEntry) entries.get(position);
    }

    /**
     * Obtains number of entries in the collection.
     * 
     * @return the number of entries in the collection.
     */
    public int entryCount() {
        return entries.size();
    }

    /**
     * Set index of the table.
     * 
     * @param index the index.
     */
    public void setIndex(int index) {
        // Only stored here. Nothing in this class reads it back except getIndex.
        this.index = index;
    }

    /**
     * Get the index of the table.
     * 
     * @return The index used.
     */
    public int getIndex() {
        return index;
    }

    private final int  maxEntries;
    private final List entries;
    private int        index;
}
