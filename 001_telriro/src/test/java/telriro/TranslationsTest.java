/*
 * Tests the translation path: .po catalogs in the module directory together with _() and gettext()
 * attributes produce a GIMLNLS id class, an XML file of int tables pointing into the string file
 * gimlnls.bin, and the resource and property lists. The first test runs the whole Ant task and
 * also checks that the binary model refers to messages by id. The other tests exercise
 * MessageCatalog parsing, the checks of ImmutableGenerator and the byte format of StringEncoder on
 * their own.
 */
package telriro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenreren.giml.generator.ant.GIMLGeneratorTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The translations: .po catalogs and _(...) attributes -> the gimlnls files.
 */
class TranslationsTest {

	/**
	 * The header gives the locale through Language and the display name through Language-Team; the
	 * obsolete #~ entry and the plural entry must both be skipped.
	 */
	private static final String FR = """
			msgid ""
			msgstr ""
			"Language: fr\\n"
			"Language-Team: Français\\n"

			msgid "Hello"
			msgstr "Bonjour à tous"

			#~ msgid "Old"
			#~ msgstr "Vieux"

			msgid "file"
			msgid_plural "files"
			msgstr[0] "fichier"
			msgstr[1] "fichiers"
			""";

	@TempDir
	Path dir;

	@Test
	void generatorWritesTheTranslationsOfTheCatalogsAndOfTheModule() throws Exception {
		Files.writeString(dir.resolve("fr.po"), FR);
		Files.writeString(dir.resolve("en.po"), """
				msgid ""
				msgstr ""
				"Language: en\\n"
				"Language-Team: English\\n"

				msgid "Hello"
				msgstr "Hello everybody"

				msgid "Good bye"
				msgstr "Bye"
				""");
		// Hello has a translation in both catalogs, Good bye only in en, and New in none, so each
		// fallback case is covered.
		final Path root = Files.writeString(dir.resolve("main.giml"), """
				<giml id="main">
					<Page id="p"><Stack><Text value="_(Hello)"/><Text value="gettext(Good bye)"/><Text value="_(New)"/></Stack></Page>
				</giml>
				""");
		final Project project = new Project();
		project.init();
		final GIMLGeneratorTask task = new GIMLGeneratorTask();
		task.setProject(project);
		task.setRoot(root.toFile());
		// The catalogs are looked up in the module directory, here the one that also holds
		// main.giml.
		task.setModuleDir(dir.toFile());
		task.setOutputDir(dir.resolve("out").toFile());
		task.execute();

		final Path nls = dir.resolve("out/com/fenreren/nls");
		final String ids = Files.readString(nls.resolve("GIMLNLS.java"));
		// Message ids run from 1 to 3, and the space in "Good bye" becomes an underscore in the
		// constant's name.
		final int hello = id(ids, "Hello");
		final int bye = id(ids, "Good_bye");
		final int added = id(ids, "New");
		assertEquals(Set.of(1, 2, 3), Set.of(hello, bye, added));
		// Each intArray in gimlnls.xml is a named table of offsets into gimlnls.bin.
		final Map<String, int[]> tables = immutables(nls.resolve("gimlnls.xml"));
		final byte[] strings = Files.readAllBytes(nls.resolve("gimlnls.bin"));
		// gimlnls_locales lists the locale names, with en before fr.
		final int[] locales = tables.get("gimlnls_locales");
		assertEquals("en", BinaryModelReader.decode(strings, locales[0]));
		assertEquals("fr", BinaryModelReader.decode(strings, locales[1]));
		final int[] fr = tables.get("gimlnls_fr");
		// Slot 0 of a locale table holds its display name, and slots 1 to 3 hold the messages, so
		// the table has 4 entries.
		assertEquals(4, fr.length);
		assertEquals("Français", BinaryModelReader.decode(strings, fr[0]));
		assertEquals("Bonjour à tous", BinaryModelReader.decode(strings, fr[hello]));
		// When a locale has no translation, its slot points to the text written in the module.
		assertEquals("Good bye", BinaryModelReader.decode(strings, fr[bye]), "missing from fr: the module's text");
		assertEquals("New", BinaryModelReader.decode(strings, fr[added]), "in no catalog: the module's text");
		final int[] en = tables.get("gimlnls_en");
		assertEquals("English", BinaryModelReader.decode(strings, en[0]));
		assertEquals("Bye", BinaryModelReader.decode(strings, en[bye]));
		assertEquals("/com/fenreren/nls/gimlnls.xml\n", Files.readString(dir.resolve("out/properties/gimlnls.immutables.list")));
		assertTrue(Files.readString(dir.resolve("out/properties/gimlnls.system.properties")).contains("gimlnls.binary.file=/com/fenreren/nls/gimlnls.bin"));

		// The binary holds the message index in place of the string
		final BinaryModelReader binary = new BinaryModelReader(Files.readAllBytes(dir.resolve("out/com/fenreren/giml/giml.bin")));
		binary.seek(0);
		binary.readUnsignedInt();
		binary.readString();
		binary.readString();
		binary.readUnsignedInt();
		binary.readUnsignedInt();
		// The translated value is written as "#" followed by its message id instead of the text.
		assertEquals("#" + hello, binary.readString());
	}

	@Test
	void catalogHeaderNamesTheLocaleAndObsoleteAndPluralMessagesAreSkipped() throws IOException {
		Files.writeString(dir.resolve("fr.po"), FR);
		final MessageCatalog loader = new MessageCatalog(dir.toFile(), "");
		loader.load();
		final NlsLocale locale = (NlsLocale) loader.getBundles().iterator().next();
		assertEquals("fr", locale.getName());
		assertEquals("Français", locale.getDisplayName());
		// Only Hello is kept: the obsolete entry and the plural entry give no message ids.
		assertEquals(Set.of("Hello"), loader.getMessageIds());
		assertEquals("Bonjour à tous", locale.getTranslation("Hello"));
		assertNull(locale.getTranslation("Old"));
	}

	@Test
	void messageIdsBelowOneAndTheLocaleNamedLocalesAreRefused() throws IOException {
		final Map<String, Integer> ids = new HashMap<>();
		ids.put("a", 1);
		// Message ids start at 1 because slot 0 of each locale table holds the locale's display
		// name, so an id of 0 is refused.
		ids.put("b", 0);
		final ImmutableGeneratorException e = assertThrows(ImmutableGeneratorException.class,
				() -> new ImmutableGenerator(Set.of(new NlsLocale("en", "English")), ids, dir.toFile(), new StringEncoder(), "gimlnls", "nls"));
		assertEquals("NLS message ID must be greater or equal than 1", e.getMessage());

		// A locale named "locales" would give the table name gimlnls_locales, which is the name of
		// the locale list.
		Files.writeString(dir.resolve("x.po"), "msgid \"\"\nmsgstr \"\"\n\"Language: locales\\n\"\n");
		final MessageCatalog loader = new MessageCatalog(dir.toFile(), "");
		assertEquals("invalid locale name locales", assertThrows(IllegalArgumentException.class, loader::load).getMessage());
	}

	@Test
	void aPackageNameWithDotsIsTheFolderThatTheResourceListsName() throws Exception {
		final NlsLocale en = new NlsLocale("en", "English");
		en.putTranslation("a", "A");
		// The dotted package becomes the folder com/example/nls, and the immutables list names the
		// XML file by that absolute resource path.
		new ImmutableGenerator(Set.of(en), Map.of("a", 1), dir.toFile(), new StringEncoder(), "gimlnls", "com.example.nls").generate();
		assertEquals("/com/example/nls/gimlnls.xml\n", Files.readString(dir.resolve("properties/gimlnls.immutables.list")));
		assertTrue(Files.isRegularFile(dir.resolve("com/example/nls/gimlnls.xml")));
		assertTrue(Files.isRegularFile(dir.resolve("com/example/nls/gimlnls.bin")));
		assertTrue(Files.isRegularFile(dir.resolve("com/example/nls/GIMLNLS.java")));
	}

	@Test
	void stringEncoderWritesShortLongAndUtf8FormsAndRefusesTooLongStrings() {
		final StringEncoder encoder = new StringEncoder();
		// The short form is one header byte, 0x40 plus the length, for up to 63 ASCII chars, so
		// "abc" gives 0x43 and 63 chars give 0x7F.
		assertArrayEquals(new byte[] { 0x43, 'a', 'b', 'c' }, encoder.encode("abc"));
		assertEquals((byte) 0x7F, encoder.encode("x".repeat(63))[0], "63 chars: short");
		// Longer ASCII text gets a two-byte length: 300 is 0x012C, so 300 chars take 302 bytes.
		final byte[] longForm = encoder.encode("x".repeat(300));
		assertArrayEquals(new byte[] { 0x01, 0x2C, 'x' }, new byte[] { longForm[0], longForm[1], longForm[2] });
		assertEquals(302, longForm.length);
		// Text outside ASCII starts with 0xC0 plus the char count and is followed by its UTF-8
		// bytes, so "é" gives C1 C3 A9.
		assertArrayEquals(new byte[] { (byte) 0xC1, (byte) 0xC3, (byte) 0xA9 }, encoder.encode("é"));
		// The long UTF-8 form starts with 0x80 and then the char count, 64, followed by 128 UTF-8
		// bytes, 130 in all.
		final byte[] longUtf8 = encoder.encode("é".repeat(64));
		assertEquals((byte) 0x80, longUtf8[0]);
		assertEquals(64, longUtf8[1]);
		assertEquals(130, longUtf8.length);
		// 16383 (0x3FFF) is the longest length that fits in the two-byte header, so one more char
		// is refused.
		encoder.encode("x".repeat(16383));
		assertEquals("Maximum String length exceeded", assertThrows(IllegalArgumentException.class, () -> encoder.encode("x".repeat(16384))).getMessage());
	}

	private static int id(final String source, final String key) {
		final java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("int " + key + " = (\\d+);").matcher(source);
		assertTrue(matcher.find(), source);
		return Integer.parseInt(matcher.group(1));
	}

	private static Map<String, int[]> immutables(final Path file) throws Exception {
		// Builds each table from its length attribute and the value attributes of its int
		// children, checking that the counts agree.
		final Map<String, int[]> tables = new HashMap<>();
		final NodeList arrays = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getElementsByTagName("intArray");
		for (int i = 0; i < arrays.getLength(); i++) {
			final Element array = (Element) arrays.item(i);
			final NodeList values = array.getElementsByTagName("int");
			final int[] table = new int[Integer.parseInt(array.getAttribute("length"))];
			assertEquals(table.length, values.getLength());
			for (int j = 0; j < table.length; j++) {
				table[j] = Integer.parseInt(((Element) values.item(j)).getAttribute("value"));
			}
			tables.put(array.getAttribute("name"), table);
		}
		return tables;
	}
}
