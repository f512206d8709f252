package telriro;

import java.util.Comparator;

/**
 * This class is used to compare two given locales according to their names and present in alphabetical order.
 */
final class LocaleComparator implements Comparator 
{
  // The generator is not used by the comparison
  LocaleComparator(ImmutableGenerator generator)
  {
  }

	/**
	 * {@inheritDoc}
	 */
	// Sort the locales alphabetically
  @Override
  public final int compare(Object o1, Object o2)
  {
    final NlsLocale l1 = (NlsLocale) o1;
    final NlsLocale l2 = (NlsLocale) o2;
    // Case-sensitive String order: upper-case names sort before lower-case ones.
    return l1.getName().compareTo(l2.getName());
  }
}
