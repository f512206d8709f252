/*
 * Compiles sample element classes in a temporary directory with the system Java compiler, so the
 * annotation processor runs, then loads the generated descriptions through the DescriptionPackage
 * service and checks them. Each test calls compile or compileWithoutErrors first. The latter
 * resets the static DescriptionFactory registry and refills it from the new output, so later
 * getDescription lookups see only that compilation. The tests cover the metadata, the Java text
 * from generateInitialization and generateChild, the objects built by newInstance and addChild,
 * and the errors reported for misused annotations.
 */
package com.fenreren.giml.annotation.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenreren.giml.description.Description;
import com.fenreren.giml.description.DescriptionFactory;
import com.fenreren.giml.description.DescriptionPackage;
import com.fenreren.giml.description.Type;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs javac with the processor, found on the classpath as javac finds it, on sample element classes.
 */
class GIMLAnnotationProcessorTest {

	/**
	 * Root element that uses each annotation: constructor attributes (one required, one with a
	 * hexadecimal default, one reference renamed from nextId), two setters (one renamed), an
	 * unnamed child limited to five, an ordered renamed child with its own attributes, and a
	 * disabled child.
	 */
	private static final String WINDOW = """
			package sample;

			import ej.giml.annotation.*;
			import java.util.*;

			@Element(root = true, friendlyName = "Main window", description = "The \\"main\\" window")
			public class Window {
				public final String id;
				public final int width;
				public final String next;
				public String title;
				public boolean modal;
				public final List<Object> content = new ArrayList<>();
				public final Map<String, Object> tabs = new LinkedHashMap<>();

				@ElementConstructor
				public Window(@ElementRequiredAttribute String id, @ElementAttribute(defaultValue = "0x10") int width,
						@ElementAttribute(name = "next", defaultValue = "home", reference = true) String nextId) {
					this.id = id;
					this.width = width;
					this.next = nextId;
				}

				@ElementSetter
				public void setTitle(String title) {
					this.title = title;
				}

				@ElementSetter(name = "modal")
				public void setDialogMode(boolean modal) {
					this.modal = modal;
				}

				@ElementChild(cardinality = 5)
				public void add(Object child) {
					content.add(child);
				}

				@ElementChild(name = "tab", prefix = "put", cardinality = 3, ordered = true)
				public void putTab(Object child, @ElementRequiredAttribute(name = "key") String key,
						@ElementAttribute(defaultValue = "2.5") float weight) {
					tabs.put(key + "@" + weight, child);
				}

				@ElementChild(name = "hidden", disabled = true)
				public void setHidden(Object child) {
				}
			}
			""";

	/**
	 * Element with no explicit names, so the friendly name and attribute name come from the class
	 * and its setter.
	 */
	private static final String TEXT_BOX = """
			package sample;

			import ej.giml.annotation.*;

			@Element
			public class TextBox {
				public long maxLength;

				@ElementSetter
				public void setMaxLength(long maxLength) {
					this.maxLength = maxLength;
				}

				@ElementChild(name = "caption")
				public void withCaption(Object caption) {
				}
			}
			""";

	/**
	 * A new directory for each test method, so sources, classes and generated files never carry
	 * over between tests.
	 */
	@TempDir
	Path dir;

	@Test
	void processorGeneratesAWorkingDescription() throws Exception {
		final ClassLoader loader = compileWithoutErrors(WINDOW);
		// Lookup by tag ignores case here and below: 'WINDOW', 'window', 'textbox' and 'defaults'
		// each find the class whose simple name they spell.
		final Description window = DescriptionFactory.getDescription("WINDOW");
		assertEquals("Window", window.getTag());
		assertEquals("sample.Window", window.getClassName());
		assertEquals("Main window", window.getFriendlyName());
		assertEquals("The \"main\" window", window.getDescription());
		assertTrue(window.isRoot());
		// The icon comes from the Window_16x16.png file that compile writes next to the source; no
		// 24-pixel file exists, so getIcon24 is null.
		assertNotNull(window.getIcon16(), "Window_16x16.png beside the class");
		assertNull(window.getIcon24());
		// Constructor parameters come first, in declaration order, then the setters; a setter's
		// name comes from its annotation when one is given (setDialogMode gives modal), otherwise
		// from the method (setTitle gives title).
		assertEquals(List.of("id", "width", "next", "title", "modal"), new ArrayList<>(window.getAttributes()));
		assertEquals(Type.INTEGER, window.getAttributeType("Width"));
		// The child without a name is listed as 'element' and is the default element; the disabled
		// 'hidden' child is absent.
		assertEquals(List.of("element", "tab"), new ArrayList<>(window.getElements()));
		assertEquals("element", window.getDefaultElement());
		assertTrue(window.hasOrderedElements());
		assertEquals(5, window.getElementMaxCardinality("element"));
		assertEquals(3, window.getElementMaxCardinality("tab"));
		assertEquals("java.lang.Object", window.getElementType("tab").getTypeName());
		assertEquals(List.of("key", "weight"), new ArrayList<>(window.getElementAttributes("tab")));
		assertEquals(Type.FLOAT, window.getElementAttributeType("tab", "weight"));

		// The code spliced into the factory method
		final StringWriter init = new StringWriter();
		// Traced: id and title map to the given variables; width has no entry, so its default 0x10
		// becomes the literal 16; next becomes the string literal "home"; and modal calls the
		// method it annotates, setDialogMode.
		window.generateInitialization("w", Map.of("id", "v1", "title", "v2", "modal", "v3"), init);
		assertEquals("final sample.Window w = new sample.Window(v1, 16, \"home\");\nw.setTitle(v2);\nw.setDialogMode(v3);\n", init.toString());
		final StringWriter child = new StringWriter();
		// Child code passes the child variable first, then the element's attributes: key from the
		// map as v4, and weight from its default 2.5 as a float literal.
		window.generateChild("w", "tab", Map.of("key", "v4"), "c", child);
		window.generateChild("w", "element", Map.of(), "d", child);
		assertEquals("w.putTab(c, v4, 2.5f);\nw.add(d);\n", child.toString());

		// The real objects
		final Object object = window.newInstance(loader, Map.of("id", "main", "title", "Hello"));
		assertEquals("main", field(object, "id"));
		assertEquals(16, field(object, "width"));
		assertEquals("home", field(object, "next"));
		assertEquals("Hello", field(object, "title"));
		window.addChild(loader, object, "tab", Map.of("key", "k"), "first");
		window.addChild(loader, object, "element", Map.of(), "second");
		assertEquals(Map.of("k@2.5", "first"), field(object, "tabs"));
		assertEquals(List.of("second"), field(object, "content"));
	}

	@Test
	void namesAreDerivedFromTheClassAndTheMethods() throws Exception {
		compileWithoutErrors(TEXT_BOX);
		final Description textBox = DescriptionFactory.getDescription("textbox");
		assertEquals("TextBox", textBox.getTag());
		// With no friendlyName given, the class name TextBox is split before its capital into Text
		// Box; with no description, the description is null.
		assertEquals("Text Box", textBox.getFriendlyName());
		assertNull(textBox.getDescription());
		assertFalse(textBox.isRoot());
		assertEquals(List.of("maxLength"), new ArrayList<>(textBox.getAttributes()));
		assertEquals(Type.LONG, textBox.getAttributeType("maxlength"));
		// Null here, unlike Window, whose unnamed child is the default: this class's only child is
		// named caption.
		assertNull(textBox.getDefaultElement());
		assertFalse(textBox.hasOrderedElements());
		final StringWriter out = new StringWriter();
		// The key maxlength differs in case from the attribute maxLength and still reaches
		// setMaxLength.
		textBox.generateInitialization("t", Map.of("maxlength", "v"), out);
		textBox.generateChild("t", "caption", Map.of(), "c", out);
		assertEquals("final sample.TextBox t = new sample.TextBox();\nt.setMaxLength(v);\nt.withCaption(c);\n", out.toString());
	}

	@Test
	void defaultsBecomeJavaLiteralsOfTheirType() throws Exception {
		// Each default string must become a literal of its parameter's type: TRUE gives true, 0x7f
		// gives (byte) 127, 010 is read as octal and gives 8, 1e3 gives 1000.0d, and the string's
		// quotes and backslash are escaped, with é written as a Unicode escape.
		final ClassLoader loader = compileWithoutErrors("""
				package sample;

				import ej.giml.annotation.*;

				@Element
				public class Defaults {
					public final Object[] values;

					@ElementConstructor
					public Defaults(@ElementAttribute(defaultValue = "TRUE") boolean z, @ElementAttribute(defaultValue = "0x7f") byte b,
							@ElementAttribute(defaultValue = "-3") short s, @ElementAttribute(defaultValue = "010") int i,
							@ElementAttribute(defaultValue = "5") long l, @ElementAttribute(defaultValue = "2.5") float f,
							@ElementAttribute(defaultValue = "1e3") double d, @ElementAttribute(defaultValue = "say \\"hi\\"\\\\é") String t) {
						values = new Object[] { z, b, s, i, l, f, d, t };
					}
				}
				""");
		final Description defaults = DescriptionFactory.getDescription("defaults");
		final StringWriter out = new StringWriter();
		defaults.generateInitialization("d", Map.of(), out);
		assertEquals("final sample.Defaults d = new sample.Defaults(true, (byte) 127, (short) -3, 8, 5L, 2.5f, 1000.0d, \"say \\\"hi\\\"\\\\\\u00e9\");\n",
				out.toString());
		// newInstance must give the same values as the emitted literals, so both paths parse
		// defaults alike.
		final Object[] values = (Object[]) field(defaults.newInstance(loader, Map.of()), "values");
		assertEquals(List.of(true, (byte) 127, (short) -3, 8, 5L, 2.5f, 1000.0d, "say \"hi\"\\é"), List.of(values));
	}

	@Test
	void referencesAreStringsAndOnlyConstructorAttributesWithoutDefaultAreRequired() throws Exception {
		compileWithoutErrors(WINDOW);
		final Description window = DescriptionFactory.getDescription("window");
		assertEquals(Type.REFERENCE, window.getAttributeType("next"));
		assertEquals(Type.STRING, window.getAttributeType("id"));
		// Only id is required, because it is a constructor parameter without a default; width has
		// a default and title comes from a setter.
		assertTrue(window.isRequiredAttribute("ID"));
		assertFalse(window.isRequiredAttribute("width"), "defaulted");
		assertFalse(window.isRequiredAttribute("title"), "set by a setter");
		assertFalse(window.getElements().contains("hidden"), "disabled");
		assertNull(window.getElementType("hidden"));
	}

	@Test
	void annotationsUsedWronglyAreReportedOnTheirElement() throws Exception {
		// Each member below should draw one error, and addRow two, for eight in all, including the
		// setter in NotAnElement, which has no @Element.
		final String source = """
				package sample;

				import ej.giml.annotation.*;

				@Element
				public class Wrong {
					@ElementConstructor
					public Wrong(int unannotated) {
					}

					@ElementConstructor
					public Wrong(String other) {
					}

					@ElementSetter
					public void setTwo(int a, int b) {
					}

					@ElementChild
					public void nothing() {
					}

					@ElementChild(name = "item")
					public void addThing(Object thing) {
					}

					@ElementChild(name = "row")
					public void addRow(Object row, @ElementAttribute(defaultValue = "abc") int notAnInt, @ElementRequiredAttribute(reference = true) int notAString) {
					}
				}

				class NotAnElement {
					@ElementSetter
					public void setValue(int value) {
					}
				}
				""";
		final List<Diagnostic<? extends JavaFileObject>> errors = compile(source).stream()
				.filter(d -> d.getKind() == Diagnostic.Kind.ERROR).collect(Collectors.toList());
		// The file's text equals source, so a diagnostic's one-based line number, less one,
		// indexes this array, and the trimmed line becomes the key.
		final String[] lines = source.split("\n");
		final Map<String, String> messagesByLine = new HashMap<>();
		for (Diagnostic<? extends JavaFileObject> error : errors) {
			// The map keeps one message per line, so the two errors expected from addRow's
			// parameters, which share one line, are checked against the list instead.
			messagesByLine.put(lines[(int) error.getLineNumber() - 1].trim(), error.getMessage(null));
		}
		assertEquals(8, errors.size(), messagesByLine.toString());
		assertTrue(messagesByLine.get("public Wrong(int unannotated) {").contains("'unannotated' must be annotated"));
		assertTrue(messagesByLine.get("public Wrong(String other) {").contains("Only one constructor"));
		assertTrue(messagesByLine.get("public void setTwo(int a, int b) {").contains("must have one parameter"));
		assertTrue(messagesByLine.get("public void nothing() {").contains("child as first parameter"));
		assertTrue(messagesByLine.get("public void addThing(Object thing) {").contains("must be named <prefix>Item"));
		assertTrue(messagesByLine.get("public void setValue(int value) {").contains("not annotated with @Element"));
		assertTrue(errors.stream().anyMatch(e -> e.getMessage(null).contains("Default value 'abc' of 'notAnInt' is not a valid int")));
		assertTrue(errors.stream().anyMatch(e -> e.getMessage(null).contains("Reference 'notAString' must be a java.lang.String")));
		// When there are errors, no description source may be generated for the class.
		assertFalse(Files.exists(dir.resolve("generated/com/fenreren/giml/description/generated/WrongDescription.java")));
	}

	/**
	 * Compiles the source, then loads the generated descriptions through their service file, as DescriptionFactory does.
	 */
	private ClassLoader compileWithoutErrors(final String source) throws IOException {
		final List<Diagnostic<? extends JavaFileObject>> diagnostics = compile(source);
		assertTrue(diagnostics.stream().noneMatch(d -> d.getKind() == Diagnostic.Kind.ERROR), diagnostics.toString());
		// Both output directories go on a child of the test's loader, so classes and files the
		// processor wrote to either one are found, while classes the parent already loaded, such
		// as the description API, stay shared with the test.
		final ClassLoader loader = new URLClassLoader(new URL[] { dir.resolve("classes").toUri().toURL(), dir.resolve("generated").toUri().toURL() },
				getClass().getClassLoader());
		// The factory's registry is static; clearing it first keeps descriptions from an earlier
		// compilation out of this test's lookups.
		DescriptionFactory.clearDescriptions();
		for (DescriptionPackage descriptionPackage : ServiceLoader.load(DescriptionPackage.class, loader)) {
			descriptionPackage.loadDescriptions();
		}
		return loader;
	}

	private List<Diagnostic<? extends JavaFileObject>> compile(final String source) throws IOException {
		// The file name is the word after 'public class ', which is 13 characters long; for WINDOW
		// this gives Window.
		final String name = source.substring(source.indexOf("public class ") + 13).split(" ")[0];
		final Path sources = Files.createDirectories(dir.resolve("src/sample"));
		final Path file = Files.writeString(sources.resolve(name + ".java"), source);
		// Each compilation writes this small file beside the sources, so the Window sample has a
		// 16x16 icon to find; the other tests do not look at it.
		try (InputStream png = new java.io.ByteArrayInputStream(new byte[] { (byte) 0x89, 'P', 'N', 'G' })) {
			Files.copy(png, sources.resolve("Window_16x16.png"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		Files.createDirectories(dir.resolve("classes"));
		Files.createDirectories(dir.resolve("generated"));
		final JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		final DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		try (StandardJavaFileManager files = javac.getStandardFileManager(diagnostics, null, null)) {
			// javac runs with the test's class path, so it finds the processor and the annotation
			// and description classes there. No processors are passed, so javac discovers them
			// itself. -d sends classes to classes, and -s sends generated sources to generated.
			javac.getTask(null, files, diagnostics,
					List.of("-classpath", System.getProperty("java.class.path"), "-sourcepath", dir.resolve("src").toString(), "-d",
							dir.resolve("classes").toString(), "-s", dir.resolve("generated").toString()),
					null, files.getJavaFileObjects(file.toFile())).call();
		}
		return diagnostics.getDiagnostics();
	}

	private static Object field(final Object object, final String name) throws ReflectiveOperationException {
		final Field field = object.getClass().getField(name);
		return field.get(object);
	}
}
