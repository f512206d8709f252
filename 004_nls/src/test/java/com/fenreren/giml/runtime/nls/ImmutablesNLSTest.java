/*
 * Runs the generator once into a shared temporary directory, with English and French translations
 * for three ids (French lacks the third), and puts that directory on a class loader. Each test
 * makes that loader the thread's context loader, builds an NLS object through one of the factories
 * and checks its locales, display names and messages. restore puts the previous loader back and
 * clears the default-locale property that one test sets.
 */
package com.fenreren.giml.runtime.nls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telriro.ImmutableGenerator;
import telriro.NlsLocale;
import telriro.StringEncoder;

/**
 * Reads back what the project's NLS generator writes, the files on the class path as in an application.
 */
class ImmutablesNLSTest {
	private static final String HEADER = "GIMLNLS";
	/**
	 * Matches the folder and base name given to the generator below.
	 */
	private static final String BINARY = "/com/fenreren/nls/gimlnls.bin";
	private static final int HELLO = 1;
	private static final int LONG = 2;
	private static final int ONLY_ENGLISH = 3;
	private static final String LONG_FRENCH = "Une traduction de plus de soixante-trois caractères, la forme longue des chaînes";

	/**
	 * Static, so the single run of generate serves every test in the class.
	 */
	@TempDir
	static Path output;

	private static ClassLoader resources;
	private ClassLoader previous;

	@BeforeAll
	static void generate() throws Exception {
		final NlsLocale en = new NlsLocale("en", "English");
		en.putTranslation("hello", "Hello");
		en.putTranslation("long", "A long one");
		en.putTranslation("onlyEnglish", "Only in English");
		final NlsLocale fr = new NlsLocale("fr", "Français");
		fr.putTranslation("hello", "Bonjour");
		fr.putTranslation("long", LONG_FRENCH);
		// The ids are fixed by this map; the tests expect en to be listed before fr whatever order
		// the set gives.
		new ImmutableGenerator(Set.of(fr, en), Map.of("hello", HELLO, "long", LONG, "onlyEnglish", ONLY_ENGLISH), output.toFile(),
				new StringEncoder(), "gimlnls", "com/fenreren/nls").generate();
		resources = new URLClassLoader(new URL[] { output.toUri().toURL() }, ImmutablesNLSTest.class.getClassLoader());
		// Set for the whole JVM and never cleared; it gives the path of the immutables list among
		// the generated files.
		System.setProperty("immutables.list", "properties/gimlnls.immutables.list");
	}

	@BeforeEach
	void onTheClassPath() {
		// Saved so restore can put it back; the factories are expected to find the generated files
		// through the context loader.
		previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(resources);
	}

	@AfterEach
	void restore() {
		Thread.currentThread().setContextClassLoader(previous);
		System.clearProperty("nls.defaultLocale");
	}

	@Test
	void javaFactoryReadsTheGeneratedTranslations() throws Exception {
		final AbstractImmutablesNLS nls = new ImmutablesNLSJavaFactory().newGIMLImmutablesNLS(HEADER, BINARY);
		assertArrayEquals(new String[] { "en", "fr" }, nls.getAvailableLocales());
		assertEquals("en", nls.getCurrentLocale(), "without nls.defaultLocale, the first locale");
		assertEquals("English", nls.getDisplayName("en"));
		assertEquals("Français", nls.getDisplayName("fr"));
		assertEquals("Hello", nls.getMessage(HELLO));
		nls.setCurrentLocale("fr");
		assertEquals("Bonjour", nls.getMessage(HELLO));
		assertEquals(LONG_FRENCH, nls.getMessage(LONG));
		// Passing a locale reads that locale without changing the current one, which stays fr.
		assertEquals("A long one", nls.getMessage(LONG, "en"));
	}

	@Test
	void defaultLocaleComesFromTheSystemProperty() throws Exception {
		System.setProperty("nls.defaultLocale", "fr");
		assertEquals("fr", new ImmutablesNLSJavaFactory().newGIMLImmutablesNLS(HEADER, BINARY).getCurrentLocale());
	}

	@Test
	void reservedNameAndIdsOutOfRangeAreRefusedAndMissingMessagesAreNull() throws Exception {
		final AbstractImmutablesNLS nls = new ImmutablesNLSJavaFactory().newGIMLImmutablesNLS(HEADER, BINARY);
		// 'locales' is refused as a locale name in any letter case, ids outside 1 to 3 are
		// refused, and an id with no French text gives null.
		assertEquals("locales is not a valid locale name", assertThrows(IllegalArgumentException.class, () -> nls.setCurrentLocale("locales")).getMessage());
		assertThrows(IllegalArgumentException.class, () -> nls.getMessage(HELLO, "Locales"));
		assertEquals("No message found with the id 4", assertThrows(IllegalArgumentException.class, () -> nls.getMessage(4)).getMessage());
		assertThrows(IllegalArgumentException.class, () -> nls.getMessage(-1));
		assertEquals("Only in English", nls.getMessage(ONLY_ENGLISH));
		assertNull(nls.getMessage(ONLY_ENGLISH, "fr"));
	}

	@Test
	void nativeFactoryReadsTheSameTranslationsFromTheFlatMemory() throws Exception {
		// Reads the same generated data through the native factory, which must give the same
		// answers as the Java one.
		final AbstractImmutablesNLS nls = new ImmutablesNLSNativeFactory().newGIMLImmutablesNLS(HEADER, BINARY);
		assertArrayEquals(new String[] { "en", "fr" }, nls.getAvailableLocales());
		assertEquals("Français", nls.getDisplayName("fr"));
		assertEquals(LONG_FRENCH, nls.getMessage(LONG, "fr"));
		assertNull(nls.getMessage(ONLY_ENGLISH, "fr"));
		assertEquals("Hello", nls.getMessage(HELLO));
	}
}
