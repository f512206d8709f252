/*
 * Runs the GIML generator end to end on modules written into a temporary directory and checks what
 * it produces: the generated Java sources, the properties files and the binary model, which is
 * read back through BinaryModelReader. Most tests call generate, which runs the Ant task with
 * modules/lib as the include directory, so an imported module must be written there first. Error
 * tests go through failure, which unwraps the BuildException so they can check the generator's own
 * exception and message. The binary checks read the stream field by field in the order the
 * generator writes it, so any change to that order breaks them.
 */
package telriro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenreren.giml.generator.ant.GIMLGeneratorTask;
import com.fenreren.giml.model.GIMLModelFactory;
import com.fenreren.giml.model.exception.GIMLMisplacedElementException;
import com.fenreren.giml.model.exception.GIMLTemplateInvocationException;
import com.fenreren.giml.model.exception.GIMLUnknownElementException;
import com.fenreren.giml.xml.model.Document;
import com.fenreren.giml.xml.model.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Reference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GIML generator on the descriptions of the test element classes (package testui).
 */
class GimlGeneratorTest {

	/**
	 * JUnit gives each test a fresh directory: module sources go under dir/modules, and each
	 * generate call adds its own output directory inside it.
	 */
	@TempDir
	Path dir;

	@Test
	void gimlGeneratorTaskWritesTheBinaryTheFactoriesTheRootIdsAndTheProperties() throws IOException {
		// The library sits in modules/lib, the include directory that generate hands to the task,
		// so the main module's import of "lib" can find it; its root refers forward to "first",
		// which is a root of the main module.
		write("lib/lib.giml", """
				<giml id="lib">
					<template name="Framed">
						<Stack><Text value="$[label]$"/></Stack>
					</template>
					<Page id="second"><Text value="x" link="first"/></Page>
				</giml>
				""");
		// Framed is a template from the imported library, so label="Hi" fills the $[label]$
		// placeholder of its Text.
		final Path out = generate("""
				<giml id="main">
					<import id="lib"/>
					<Page id="first" order="3"><Framed label="Hi"/></Page>
				</giml>
				""");

		// Root ids are read from the generated RootIds constants; the test then checks them only
		// through where they appear in the binary.
		final String rootIds = Files.readString(out.resolve("com/fenreren/giml/RootIds.java"));
		final int first = constant(rootIds, "first");
		final int second = constant(rootIds, "second");
		final String provider = Files.readString(out.resolve("com/fenreren/giml/GIMLFactoryProviderImpl.java"));
		// Factory ids belong to an element together with the attributes it uses, not to the class
		// alone: the two Pages get 0 (no order) and 2 (with order), and the two Texts get 1 (with
		// link) and 4 (value only).
		assertTrue(provider.contains("case 2:\n\t\t\treturn GIMLFactory_page_id_order_element();"), provider);
		// The generated reader takes order as a signed varint narrowed to int, reads the postponed
		// id string, and then calls the annotated constructor.
		assertTrue(provider.contains("""
						final int var3_order = (int) reader.readVarSInt(); // Page.order
						final String id = reader.readString();
						final testui.Page var1_Page = new testui.Page(var2_id, var3_order);
				"""), provider);
		// Stack's children are read as plain objects through readObject and handed to its add
		// method one by one.
		assertTrue(provider.contains("""
						final java.lang.Object var2_element = (java.lang.Object) readObject();
						var1_Stack.add(var2_element);
				"""), provider);
		assertEquals("ej.giml.GIMLFactoryProvider=com.fenreren.giml.GIMLFactoryProviderImpl",
				Files.readString(out.resolve("properties/giml.system.properties")).lines().filter(l -> l.startsWith("ej.giml")).findFirst().get());
		assertEquals("com/fenreren/giml/giml.bin\n", Files.readString(out.resolve("properties/giml.resources.list")));
		assertFalse(Files.exists(out.resolve("com/fenreren/nls")), "no translation");

		final BinaryModelReader binary = binary(out);
		// The GIML_BINARY_ID constant compiled into the provider must equal the offset that the
		// reader takes from the file header.
		final Matcher binaryId = Pattern.compile("GIML_BINARY_ID = (\\d+)L;").matcher(provider);
		assertTrue(binaryId.find());
		assertEquals(Long.parseLong(binaryId.group(1)), binary.offset);
		// the imported module's root comes first
		assertEquals(List.of(second, first), List.copyOf(binary.objects.keySet()));
		// The imported root starts at position 0 of the object area.
		assertEquals(0, binary.objects.get(second));
		binary.seek(binary.objects.get(second));
		assertEquals(0, binary.readUnsignedInt(), "factory id");
		// Root ids are written as the decimal text of their RootIds constant, not as the source
		// name: once as the constructor argument and once more as the postponed id.
		assertEquals(String.valueOf(second), binary.readString(), "id");
		assertEquals(String.valueOf(second), binary.readString(), "postponed id");
		assertEquals(1, binary.readUnsignedInt(), "Text");
		// link is a reference attribute, so "first" is written as first's root index even though
		// that root comes later in the file.
		assertEquals(String.valueOf(first), binary.readString(), "the reference, by index");
		assertEquals("x", binary.readString(), "value");
		// The second root's bytes end exactly where the first root begins, so nothing lies between
		// objects.
		assertEquals(binary.objects.get(first), binary.position());
		assertEquals(2, binary.readUnsignedInt(), "factory id");
		assertEquals(String.valueOf(first), binary.readString(), "id");
		// order was given as 3 in the source and comes back through readVarLong, the signed varint
		// form.
		assertEquals(3, binary.readVarLong(), "order");
		assertEquals(String.valueOf(first), binary.readString(), "postponed id");
		// The template is expanded in place: only its Stack and Text follow, with no marker for
		// the template itself.
		assertEquals(3, binary.readUnsignedInt(), "the template's Stack");
		assertEquals(4, binary.readUnsignedInt(), "its Text");
		assertEquals("Hi", binary.readString(), "value");
		assertTrue(binary.atEnd());
	}

	@Test
	void oneRepeatableElementHasNoCountSeveralUnorderedElementsHaveOneCountPerName() throws IOException {
		// Stack has a single repeatable child, so its Texts follow it directly, while Grid has two
		// named children, so each of them is preceded by a count.
		final Path out = generate("""
				<giml id="main">
					<Page id="p"><Stack><Text value="a"/><Text value="b"/><Text value="c"/></Stack></Page>
					<Page id="q"><Grid><top><Text value="t"/></top><bottom><Text value="u"/></bottom></Grid></Page>
				</giml>
				""");
		final BinaryModelReader binary = binary(out);
		// The first value in the objects map is the position of root p.
		binary.seek(binary.objects.values().iterator().next());
		assertEquals(0, binary.readUnsignedInt(), "Page");
		// These two strings are skipped: the id and the postponed id.
		binary.readString();
		binary.readString();
		assertEquals(1, binary.readUnsignedInt(), "Stack, then directly its elements");
		for (String value : new String[] { "a", "b", "c" }) {
			assertEquals(2, binary.readUnsignedInt(), "Text");
			assertEquals(value, binary.readString());
		}
		// Root q uses the same Page factory, 0, because it has the same attributes as p.
		assertEquals(0, binary.readUnsignedInt(), "Page");
		binary.readString();
		binary.readString();
		assertEquals(3, binary.readUnsignedInt(), "Grid");
		// bottom is written before top even though top comes first in the source, and each gets a
		// count of 1.
		assertEquals(1, binary.readUnsignedInt(), "count of bottom");
		assertEquals(2, binary.readUnsignedInt(), "Text");
		assertEquals("u", binary.readString());
		assertEquals(1, binary.readUnsignedInt(), "count of top");
		assertEquals(2, binary.readUnsignedInt(), "Text");
		assertEquals("t", binary.readString());
		assertTrue(binary.atEnd());
		final String provider = Files.readString(out.resolve("com/fenreren/giml/GIMLFactoryProviderImpl.java"));
		// The generated code reads a count and then that many objects for each named child of
		// Grid.
		assertTrue(provider.contains("""
						for (int count = reader.readUnsignedInt(); --count >= 0;) {
							final java.lang.Object var2_bottom = (java.lang.Object) readObject();
				"""), provider);
	}

	@Test
	void modelFactoryRefusesMisusedTagsAndWrapsChildrenInTheDefaultElement() throws Exception {
		// Template names are matched against tag names without regard to case, so "text" is
		// refused because of Text.
		final Throwable template = failure("<giml id=\"m\"><template name=\"text\"><Stack/></template></giml>");
		assertInstanceOf(GIMLTemplateInvocationException.class, template);
		assertEquals("Cannot invoke template 'text' because a tag with the same name already exists (corresponding to class 'testui.Text')",
				template.getMessage());
		assertEquals("Cannot invoke template 'Stack' because a tag with the same name already exists (corresponding to class 'testui.Stack')",
				failure("<giml id=\"m\"><template name=\"Stack\"><Text value=\"a\"/></template></giml>").getMessage());
		// Row is not one of the testui element classes, yet it is still refused, and the message
		// then has no class clause.
		assertEquals("Cannot invoke template 'Row' because a tag with the same name already exists",
				failure("<giml id=\"m\"><template name=\"Row\"><Text value=\"a\"/></template></giml>").getMessage());
		// Stack is not marked as a root, so it cannot sit directly under giml, and a Page cannot
		// be nested inside another Page either.
		final Throwable notRoot = failure("<giml id=\"m\"><Stack/></giml>");
		assertInstanceOf(GIMLMisplacedElementException.class, notRoot);
		assertEquals("Element 'Stack' cannot be a direct child of module root element", notRoot.getMessage());
		assertInstanceOf(GIMLMisplacedElementException.class, failure("<giml id=\"m\"><Page id=\"p\"><Page id=\"q\"/></Page></giml>"));
		final Throwable unknown = failure("<giml id=\"m\"><Page id=\"p\"><Nothing/></Page></giml>");
		assertInstanceOf(GIMLUnknownElementException.class, unknown);
		assertEquals("Cannot find element 'Nothing' in model description", unknown.getMessage());

		// Here the model factory is called directly: the unnamed default child of Page and the
		// children of Stack are each wrapped in an "element" node.
		final Document model = GIMLModelFactory.createGIMLDocument(read("<giml id=\"m\"><Page id=\"p\"><Stack><Text value=\"a\"/></Stack></Page></giml>"));
		final Node wrapper = model.getChildren().get(0).getChildren().get(0);
		assertEquals("element", wrapper.getName());
		assertEquals("Stack", wrapper.getChildren().get(0).getName());
		assertEquals("element", wrapper.getChildren().get(0).getChildren().get(0).getName());
	}

	@Test
	void documentReaderRefusesWhatItCannotRead() throws IOException {
		// Each case goes through read, which runs DocumentReader.compile: an unclosed tag, an
		// import that cannot be resolved, a template with two child elements, and a module without
		// an id.
		assertThrows(GimlParseException.class, () -> read("<giml id=\"m\"><Page></giml>"));
		final DocumentNotFoundException missing = assertThrows(DocumentNotFoundException.class, () -> read("<giml id=\"m\"><import id=\"none\"/></giml>"));
		assertEquals("Cannot find document with id 'none'", missing.getMessage());
		final TemplateException template = assertThrows(TemplateException.class, () -> read("<giml id=\"m\"><template name=\"T\"><Text/><Text/></template></giml>"));
		assertTrue(template.getMessage().contains("must have at most one child element"), template.getMessage());
		final GimlValidationException noId = assertThrows(GimlValidationException.class, () -> read("<giml><Page id=\"p\"/></giml>"));
		assertTrue(noId.getMessage().endsWith("the module has no 'id' attribute"), noId.getMessage());
	}

	@Test
	void generatorRefusesMissingUntypedAndTranslatedAttributes() throws IOException {
		// The generator's messages start with the element name; key is required by addRow's extra
		// parameter, so it is checked on every row.
		assertEquals("Text: missing required attribute 'value' on 'Text' node", failure("<giml id=\"m\"><Page id=\"p\"><Text/></Page></giml>").getMessage());
		assertEquals("Table: missing required attribute 'key' on 'row' node",
				failure("<giml id=\"m\"><Page id=\"p\"><Table><row><Text value=\"a\"/></row></Table></Page></giml>").getMessage());
		// color has no setter and no constructor parameter on Text, so the generator has no type
		// for it.
		assertEquals("No type provided for the attribute 'color' in 'Text' description",
				failure("<giml id=\"m\"><Page id=\"p\"><Text value=\"a\" color=\"red\"/></Page></giml>").getMessage());
		// Both _() and gettext() mark an attribute for translation; the id attribute and the
		// reference attribute link both refuse it.
		assertEquals("The attribute 'id' of 'Page' node does not support internationalization",
				failure("<giml id=\"m\"><Page id=\"_(p)\"/></giml>").getMessage());
		assertEquals("The attribute 'link' of 'Text' node does not support internationalization",
				failure("<giml id=\"m\"><Page id=\"p\"><Text value=\"a\" link=\"gettext(p)\"/></Page></giml>").getMessage());
	}

	@Test
	void varIntsTakeOneMoreByteAtEachBoundary() throws IOException {
		// Unsigned varints carry 7 bits per byte: 127 takes one byte, 128 needs 8 bits and so
		// takes two, 16383 (2^14-1) takes two and 16384 takes three.
		final int[] unsigned = { 0, 127, 128, 16383, 16384, 2097151, 2097152, 268435455, 268435456, Integer.MAX_VALUE };
		final int[] unsignedSizes = { 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };
		// In signed form the sign uses up one bit: 63 and -64 fit in 7 bits and take one byte,
		// while 64 and -65 take two.
		final int[] signed = { 63, 64, -64, -65, 8191, 8192, -8192, -8193, 134217727, 134217728, Integer.MIN_VALUE };
		final int[] signedSizes = { 1, 2, 1, 2, 2, 3, 2, 3, 4, 5, 5 };
		// For example 1L << 40 needs 41 bits plus the sign, 42 bits in all, which is six 7-bit
		// bytes; 1L << 55 needs 57 bits, so nine bytes; and 1L << 62 or the extreme values need
		// ten.
		final long[] longs = { 63, 64, -63, -64, 8191, -8191, 1L << 40, -(1L << 40), (1L << 55) - 1, 1L << 55, (1L << 62) - 1, 1L << 62, Long.MIN_VALUE, Long.MAX_VALUE };
		final int[] longSizes = { 1, 2, 1, 2, 2, 2, 6, 6, 8, 9, 9, 10, 10, 10 };
		final ByteArrayOutputStream file = new ByteArrayOutputStream();
		final BinaryModelWriter writer = new BinaryModelWriter(file);
		for (int i : unsigned) {
			writer.writeUnsignedInt(i);
		}
		for (int i : signed) {
			writer.writeInt(i);
		}
		for (long l : longs) {
			writer.writeLong(l);
		}
		// Bytes and shorts are read back with readVarLong too, so they are stored in the same
		// signed varint form.
		writer.writeByte((byte) -128);
		writer.writeShort(Short.MAX_VALUE);
		writer.finish(0);

		// The reader is given the bytes the writer produced, without going through the generator.
		final BinaryModelReader binary = binary(file.toByteArray());
		for (int i = 0; i < unsigned.length; i++) {
			final int start = binary.position();
			assertEquals(unsigned[i], binary.readUnsignedInt());
			assertEquals(unsignedSizes[i], binary.position() - start, "bytes of " + unsigned[i]);
		}
		for (int i = 0; i < signed.length; i++) {
			final int start = binary.position();
			assertEquals(signed[i], binary.readVarLong());
			assertEquals(signedSizes[i], binary.position() - start, "bytes of " + signed[i]);
		}
		for (int i = 0; i < longs.length; i++) {
			final int start = binary.position();
			assertEquals(longs[i], binary.readVarLong());
			assertEquals(longSizes[i], binary.position() - start, "bytes of " + longs[i]);
		}
		assertEquals(-128, binary.readVarLong());
		assertEquals(Short.MAX_VALUE, binary.readVarLong());
		assertTrue(binary.atEnd());
	}

	/**
	 * Writes a module under dir/modules, creating any missing parent directories, and returns its
	 * path.
	 */
	private Path write(final String name, final String text) throws IOException {
		final Path file = dir.resolve("modules").resolve(name);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	/**
	 * Compiles main.giml with modules/lib as the only include directory, without running the
	 * generator.
	 */
	private Document read(final String module) throws IOException, GimlException {
		final DocumentReader reader = new DocumentReader(write("main.giml", module).toFile(), List.of(dir.resolve("modules/lib").toFile()));
		return reader.compile();
	}

	/**
	 * Runs the gimlgenerator task on the module, with modules/lib as include directory.
	 */
	private Path generate(final String module) throws IOException {
		// main.giml is overwritten on each call, and modules/lib is created even when no library
		// was written, so the include path names an existing directory.
		final Path root = write("main.giml", module);
		Files.createDirectories(dir.resolve("modules/lib"));
		final Project project = new Project();
		project.init();
		project.addReference("includes", new org.apache.tools.ant.types.Path(project, dir.resolve("modules/lib").toString()));
		final GIMLGeneratorTask task = new GIMLGeneratorTask();
		task.setProject(project);
		task.setRoot(root.toFile());
		task.setModuleIncludeDirs(new Reference(project, "includes"));
		// Each run gets a new output directory, so files from an earlier run in the same test
		// cannot be read by mistake.
		final Path out = Files.createTempDirectory(dir, "out");
		task.setOutputDir(out.toFile());
		// When generation fails, execute throws a BuildException, which failure catches.
		task.execute();
		return out;
	}

	private Throwable failure(final String module) {
		// The cause is the generator's own exception, and it is what the error tests check for
		// type and message.
		return assertThrows(BuildException.class, () -> generate(module)).getCause();
	}

	private static BinaryModelReader binary(final Path out) throws IOException {
		return binary(Files.readAllBytes(out.resolve("com/fenreren/giml/giml.bin")));
	}

	private static BinaryModelReader binary(final byte[] file) throws IOException {
		return new BinaryModelReader(file);
	}

	private static int constant(final String java, final String name) {
		// Finds the value of an "int name = N;" declaration in the generated source and fails,
		// printing that source, when there is none.
		final Matcher matcher = Pattern.compile("int " + name + " = (\\d+);").matcher(java);
		assertTrue(matcher.find(), java);
		return Integer.parseInt(matcher.group(1));
	}
}
