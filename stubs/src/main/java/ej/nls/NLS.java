/*
 * STAND-IN for the platform's ej.nls.NLS, which no registry serves: the abstract methods that
 * com.fenreren.giml.runtime.nls.AbstractImmutablesNLS implements, nothing more.
 */
package ej.nls;

/**
 * Gives the messages of an application in the locales it has.
 */
public abstract class NLS {

	/**
	 * @return the names of the available locales.
	 */
	public abstract String[] getAvailableLocales();

	/**
	 * @return the name of the current locale.
	 */
	public abstract String getCurrentLocale();

	/**
	 * @param locale the name of the locale to make current.
	 */
	public abstract void setCurrentLocale(String locale);

	/**
	 * @param locale the name of a locale.
	 * @return the name of the locale, for display.
	 */
	public abstract String getDisplayName(String locale);

	/**
	 * @param messageID the id of a message.
	 * @return the message in the current locale.
	 */
	public abstract String getMessage(int messageID);

	/**
	 * @param messageID the id of a message.
	 * @param locale the name of a locale.
	 * @return the message in the locale.
	 */
	public abstract String getMessage(int messageID, String locale);
}
