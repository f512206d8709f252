package com.example.nls;

import com.fenreren.giml.runtime.nls.AbstractImmutablesNLS;
import com.fenreren.giml.runtime.nls.ImmutablesNLSFactory;
import com.fenreren.giml.runtime.nls.ImmutablesNLSJavaFactory;
import com.fenreren.giml.runtime.nls.ImmutablesNLSNativeFactory;
import com.fenreren.nls.GIMLNLS;

import java.io.PrintStream;
import java.util.Properties;

/**
 * Opens the example's generated translations through each factory and prints, for each locale, its display name and a
 * few messages. The generator's output directory is on the class path, as in an application.
 */
public class TranslationsDemo {

	public static void main(String[] args) throws Exception {
		// Prints through UTF-8 so non-ASCII display names and messages come out intact whatever
		// the platform default is.
		final PrintStream out = new PrintStream(System.out, true, "UTF-8");
		final Properties properties = new Properties();
		// If this file is missing from the class path, the stream is null and load throws
		// NullPointerException.
		properties.load(TranslationsDemo.class.getResourceAsStream("/properties/gimlnls.system.properties"));
		final String header = properties.getProperty("gimlnls.header");
		final String binary = properties.getProperty("gimlnls.binary.file");

		// Both factories read the same generated files, so their lines should match.
		for (ImmutablesNLSFactory factory : new ImmutablesNLSFactory[] { new ImmutablesNLSJavaFactory(), new ImmutablesNLSNativeFactory() }) {
			final AbstractImmutablesNLS nls = factory.newGIMLImmutablesNLS(header, binary);
			out.println(factory.getClass().getSimpleName() + ": locales " + String.join(", ", nls.getAvailableLocales())
					+ ", current " + nls.getCurrentLocale());
			for (String locale : nls.getAvailableLocales()) {
				// Changes the locale used by getMessage without a locale argument, and leaves the
				// last locale current.
				nls.setCurrentLocale(locale);
				out.println("  " + locale + " (" + nls.getDisplayName(locale) + "): " + nls.getMessage(GIMLNLS.Welcome) + " | "
						+ nls.getMessage(GIMLNLS.Settings) + " | " + nls.getMessage(GIMLNLS.Quit));
			}
		}
	}
}
