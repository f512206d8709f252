package telriro;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to compare two messages keys (from the NLS Interface) to sort them according to their message IDs in the NLS Immutable.
 * <p>
 * The sorting of the messages relies on the message id that are not necessarily sorted. For the sorting purpose, they are associated to a key that actually corresponds to the key of the property file.
 */
final class MessageIdComparator implements Comparator 
{

	/**
	 * Message keys mapped to their IDs
	 */
	private Map idMap = new HashMap();
	
	/**
	 * Constructor.
	 * @param generator the generator using this comparator (not used by the comparison).
	 * @param ids message keys mapped to their IDs.
	 */
	MessageIdComparator(ImmutableGenerator generator, Map ids)
	{
		// The IDs are copied, so later changes to the caller's map do not affect ordering.
		this.idMap.putAll(ids);
	}
	
	/**
	 * {@inheritDoc}
	 */
	// Sort the messages (that are keys) according to their message IDs
  @Override
  public final int compare(Object o1, Object o2)
  {
    final String key1 = (String) o1;
    final String key2 = (String) o2;
    // Both keys must be in the copied map; a missing key unboxes null and throws
    // NullPointerException.
    final int msg1Id = ((Integer) idMap.get(key1)).intValue();
    final int msg2Id = ((Integer) idMap.get(key2)).intValue();
    // Ascending by ID. Equal IDs give 1, never 0, so a TreeMap keeps keys that share an ID as
    // separate entries.
    return (msg1Id >= msg2Id) ?  1: -1 ;
  }
}
