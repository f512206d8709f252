package com.fenreren.giml.runtime.nls;

import ej.bon.Immutables;
import ej.nls.NLS;

/**
 * Locale names and per-locale message positions are int arrays read from immutables named
 * "<header>_<suffix>". Each position is an offset added to startAddress() before decoding.
 */
public abstract class AbstractImmutablesNLS extends NLS {

	private static final String NLS_DEFAULT_LOCALE ="nls.defaultLocale";
	private static final String LOCALES_IMMUTABLES_SUFFIX = "locales";

	/**
	 * The data header needed by the class.
	 */
	private String header;

	/**
	 * The current locale used by the class.
	 */
	private String currentLocale;

	/**
	 * The list of available locales.
	 */
	private String[] locales;

	/**
	 * Initializes the adapter with the data header name.
	 * <p>
	 * The locale positions are read from the immutable named by the lower
	 * cased header followed by "_" and {@link #LOCALES_IMMUTABLES_SUFFIX}.
	 *
	 * @param header
	 *            The data header needed by the class.
	 * @throws RuntimeException
	 *             If the adapter is already initialized
	 * @throws IllegalArgumentException
	 *             If a locale position is invalid, no locale is defined or
	 *             the default locale is invalid.
	 */
	public void initialize(String header) {
		// Only one initialization is allowed; any later call throws RuntimeException.
		if (this.header == null && this.locales == null) {
			// Lower-cased once, so header "App" gives immutables like "app_locales" and
			// "app_en_US".
			this.header = header.toLowerCase();

			int[] localePositions = getPositions(LOCALES_IMMUTABLES_SUFFIX);

			int length = localePositions.length;
			this.locales = new String[length];
			int i = -1;
			while ((++i) < length) {
				int pos = localePositions[i];
				if (pos < 0) {
					throw new IllegalArgumentException("Invalid locale position found ("
							+ pos + ")");
				}
				// Decoding happens here, so subclasses must have their start address and decoder
				// ready before calling initialize.
				locales[i] = decodeString(startAddress() + localePositions[i]);
			}

			// The property is checked only against the reserved name, not against the decoded
			// locale list.
			String defaultLocale = System.getProperty(NLS_DEFAULT_LOCALE);
			if (defaultLocale == null) {
				if (locales.length == 0)
					throw new IllegalArgumentException("No locale defined by "
							+ header);
				// Without the property, the first locale in the table becomes the default.
				defaultLocale = locales[0];
			}
			setCurrentLocale(defaultLocale);
		} else {
			throw new RuntimeException();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayName(String locale) {
		// Message 0 of each locale holds that locale's display name.
		return getMessage(0, locale);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessage(int messageID) {
		return getMessage(messageID, currentLocale);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws IllegalArgumentException
	 *             If the locale is invalid.
	 */
	@Override
	public String getMessage(int messageID, String locale) {
		checkLocaleName(locale);
		int[] positions = getPositions(locale);
		checkMessageID(messageID, positions.length);

		int pos = positions[messageID];

		// A negative position marks a message with no text in this locale.
		if (pos < 0)
			return null;

		return decodeString(startAddress() + positions[messageID]);
	}

	/**
	 * Defines the current locale used by all methods considering a current
	 * locale.
	 *
	 * @param newLocaleName
	 *            The name of the current locale to set.
	 * @throws IllegalArgumentException
	 *             If the locale is invalid.
	 */
	@Override
	public void setCurrentLocale(String newLocaleName) {
		checkLocaleName(newLocaleName);
		this.currentLocale = newLocaleName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getAvailableLocales() {
		return locales;
	}

	/**
	 * Returns the name of the current locale
	 * 
	 * @return Name of currently set locale
	 */
	@Override
	public String getCurrentLocale() {
		return currentLocale;
	}

	/**
	 * Get strings from the NLS implementation
	 * 
	 * @param address where the string is located.
	 * @return readable decoded string from NLS
	 */
	abstract protected String decodeString(int address);

	/**
	 * Get the start address for the string translation table
	 * 
	 * @return start address
	 */
	abstract protected int startAddress();

	private void checkLocaleName(String locale) {
		// "locales" is reserved in any case because "<header>_locales" holds the locale list, not
		// messages.
		if (LOCALES_IMMUTABLES_SUFFIX.equals(locale.toLowerCase()))
			throw new IllegalArgumentException(locale
					+ " is not a valid locale name");
	}

	private void checkMessageID(int messageID, int messageCount) {
		if (!(messageID >= 0 && messageID < messageCount))
			throw new IllegalArgumentException("No message found with the id "
					+ messageID);
	}

	private int[] getPositions(String suffix) {
		return (int[]) Immutables.get(header + "_" + suffix);
	}
}
