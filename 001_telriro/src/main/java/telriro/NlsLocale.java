package telriro;

import java.util.Hashtable;
import java.util.Map;

/**
 * This class stands for the NLS locales
 * <p>
 * This class associates immutable names for locales to their UI human readable representation. At lower level, no check is performed on those names to actually represent locale codes (eg. "EN" or "FR_en"). In addition to locale names, it stores localized messages.
 *
 */
public final class NlsLocale
{
  /**
   * NLS locale name.
   */
  private String name;
  /**
   * NLS locale display name (and human readable representation).
   */
  private String displayName;
  /**
   * The translations that corrrespond to this locale. A <code>Map</code> of String objects to String objects
   */
  private final Map translations = new Hashtable();

  /**
   * Builds a new Locale with the given information.
   * Each locale should have a unique name. If should be unique too about its <code>displayName</code>.
   * @param name  the locale name, which should be unique among all the locales used in the application
   * @param displayName  the locale textual representation, which should be unique among all the locales used in the application
   */
  public NlsLocale(String name, String displayName) {
    // setName runs first, so a null or reserved name fails before the display name is checked.
    setName(name);
    setDisplayName(displayName);
  }

  /**
   * Gets the translation for the message key.
   * @param key  the NLS key
   * @return  returns the value of translation, or <code>null</code> if no translation is provided.
   */
  public final String getTranslation(String key) {
    // A null key throws NullPointerException from the Hashtable.
    return (String) translations.get(key);
  }

  /**
   * Sets translation for message with provided key.
   * @param key  message key
   * @param translation  translated message
   */
  public final void putTranslation(String key, String translation) {
    // Hashtable rejects null keys and values with NullPointerException; a later put for the same
    // key replaces the translation.
    translations.put(key, translation);
  }

  /**
   * Set the human-readable representation for the locale. This <b>must</b> not be <code>null</code>
   * @param displayName  the human-reabable name
   */
  public final void setDisplayName(String displayName) {
    if (displayName == null){
      throw new NullPointerException("null display name");
    }
    this.displayName = displayName;
  }

  /**
   * Set the internal name of the locale. This <b>must</b> not be <code>null</code>
   * @param name for locale.
   */
  public final void setName(String name) {
    // "locales" would clash with the generated table of locale names
    if (name.equals("locales"))
    {
      throw new IllegalArgumentException("invalid locale name " + name);
    }
    this.name = name;
  }

  /**
   * Gets the HMI display name of the locale
   * @return  the HMI display name of the locale
   */
  public final String getDisplayName() {
    return displayName;
  }

  /**
   * Gets the internal name of the locale.
   * @return  the internal name of the locale
   */
  public final String getName() {
    return name;
  }

  /**
   * According to implementation, two locales are considered identical if and only if their name are identical.
   * This method returns that identity relation
   */
  @Override
  public final boolean equals(Object other) {
    // Only the name takes part, not the display name or translations, so a Set holds one locale
    // per name.
    if (other != null && other instanceof NlsLocale) {
      NlsLocale otherLocale = (NlsLocale) other;
      return this.name.equals(otherLocale.name);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Consistent with equals, which also compares only the name.
    return name.hashCode();
  }
}
