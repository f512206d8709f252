/*
 * Runs the CSS generator end to end on style sheets written to temporary files, either through the
 * Ant task or directly through CssGenerator, and then inspects the generated Java source as text.
 * The tests check the selector declaration for each CSS selector form, variable naming and reuse,
 * the escaping of values, identifiers built from names that are not valid Java identifiers, the
 * order of style sheets, the rejection of unknown elements, and that repeated generations give the
 * same output. The generate helper parses each text in order, writes into a fresh directory and
 * reads back the CSSStyle source.
 */
package telriro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenreren.giml.cssgenerator.ant.CSSGeneratorTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Reference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CSS generator on the descriptions of the test element classes (package testui).
 */
class CssGeneratorTest {

	/**
	 * JUnit supplies a new temporary directory for each test; every CSS file and output directory
	 * is created under it.
	 */
	@TempDir
	Path dir;

	@Test
	void cssGeneratorTaskWritesTheStyleClass() throws IOException {
		final Project project = new Project();
		project.init();
		// The task finds its CSS files through this Ant path reference named css, which holds the
		// one temporary file; the @media rule is there so the test can check that it is skipped.
		project.addReference("css", new org.apache.tools.ant.types.Path(project, css("""
				Text { color: red; font-family: "Sans" }
				@media print { Text { color: black } }
				#title { margin: 0 }
				""").toString()));
		final CSSGeneratorTask task = new CSSGeneratorTask();
		task.setProject(project);
		task.setCSSFilesRef(new Reference(project, "css"));
		// The package, class and method set here determine the expected file
		// out/test/styles/Styles.java and its load method.
		task.setOutputDir(dir.resolve("out").toFile());
		task.setGeneratedPackageName("test.styles");
		task.setGeneratedClassName("Styles");
		task.setGeneratedMethodName("load");
		task.execute();

		final String java = Files.readString(dir.resolve("out/test/styles/Styles.java"));
		assertTrue(java.startsWith("package test.styles;"), java);
		assertTrue(java.contains("public static ej.style.StyleSheet load() {"), java);
		// The first rule declares the style variable with its type. The quoted value "Sans" keeps
		// its quotes, escaped in the Java literal. Text maps to testui.Text.class as the first
		// type selector, type_0.
		assertTrue(java.contains("""
						ej.style.Style style = new ej.style.Style();
						style.setProperty("color", "red");
						style.setProperty("font-family", "\\"Sans\\"");
						ej.style.selector.TypeOrSubtypeSelector type_0 = new ej.style.selector.TypeOrSubtypeSelector(testui.Text.class);
						styleSheet.addRule(type_0, style);
				"""), java);
		// the @media rule is skipped, the next rule is not
		assertFalse(java.contains("black"), java);
		// The third rule assigns style again without a type, because EjStyleDeclaration writes the
		// type only on the first initialization of an id.
		assertTrue(java.contains("""
						style = new ej.style.Style();
						style.setProperty("margin", "0");
						ej.style.selector.IDSelector id_title = new ej.style.selector.IDSelector("title");
						styleSheet.addRule(id_title, style);
				"""), java);
		assertTrue(java.contains("return styleSheet;"), java);
	}

	@Test
	void eachSelectorFormCompilesToItsSelectorClassAndVariable() throws IOException {
		// Gives one rule per selector form, each with the same a:1 declaration, so only the
		// selector declarations differ.
		final String java = generate("""
				* {a:1} .c {a:1} [s] {a:1} [v=x] {a:1} [l~=x] {a:1} [h|=x] {a:1} [b^=x] {a:1} [e$=x] {a:1} [m*=x] {a:1}
				:lang(fr) {a:1} :not(.c) {a:1} :nth-child(2) {a:1} :first-child {a:1} :hover {a:1} :read-only {a:1}
				Stack Text {a:1} Stack > Text {a:1} Text + Grid {a:1} Text ~ Table {a:1} Text.c#i {a:1}
				""");
		// Type variables are numbered by first appearance: Stack is type_0, Text type_1, Grid
		// type_2 and Table type_3. Text.c#i nests an AndCombinator of class and id inside one with
		// the type, and the last entry checks that the rule uses the outer one.
		for (String declaration : new String[] {
				"ej.style.selector.UniversalSelector universal = new ej.style.selector.UniversalSelector();",
				"ej.style.selector.ClassSelector class_c = new ej.style.selector.ClassSelector(\"c\");",
				"ej.style.selector.AttributeSetSelector attrSet_s_null = new ej.style.selector.AttributeSetSelector(\"s\", \"null\");",
				"ej.style.selector.AttributeValueSelector attrValue_v_x = new ej.style.selector.AttributeValueSelector(\"v\", \"x\");",
				"ej.style.selector.AttributeValueListSelector attrValueList_l_x = new ej.style.selector.AttributeValueListSelector(\"l\", \"x\");",
				"ej.style.selector.AttributeValuePrefixSelector attrValuePrefix_h_x = new ej.style.selector.AttributeValuePrefixSelector(\"h\", \"x\");",
				"ej.style.selector.AttributeValueStartSelector attrValueStart_b_x = new ej.style.selector.AttributeValueStartSelector(\"b\", \"x\");",
				"ej.style.selector.AttributeValueEndSelector attrValueEnd_e_x = new ej.style.selector.AttributeValueEndSelector(\"e\", \"x\");",
				"ej.style.selector.AttributeValueContainSelector attrValueContain_m_x = new ej.style.selector.AttributeValueContainSelector(\"m\", \"x\");",
				"ej.style.selector.AttributeValuePrefixSelector lang_fr = new ej.style.selector.AttributeValuePrefixSelector(\"lang\", \"fr\");",
				"ej.style.selector.NotSelector not_class_c = new ej.style.selector.NotSelector(class_c);",
				"ej.style.selector.NthChildSelector nthChild_2 = new ej.style.selector.NthChildSelector(2);",
				"ej.style.selector.FirstChildSelector firstChild = new ej.style.selector.FirstChildSelector();",
				"ej.style.selector.StateSelector stateHover = new ej.style.selector.StateSelector(ej.style.State.Hover);",
				"ej.style.selector.StateSelector stateReadOnly = new ej.style.selector.StateSelector(ej.style.State.ReadOnly);",
				"ej.style.selector.combinator.DescendantCombinator descendantCombi_type_0_type_1 = new ej.style.selector.combinator.DescendantCombinator(type_0, type_1);",
				"ej.style.selector.combinator.ChildCombinator childCombi_type_0_type_1 = new ej.style.selector.combinator.ChildCombinator(type_0, type_1);",
				"ej.style.selector.combinator.AdjacentSiblingCombinator adjacentSibling_type_1_type_2 = new ej.style.selector.combinator.AdjacentSiblingCombinator(type_1, type_2);",
				"ej.style.selector.combinator.GeneralSiblingCombinator generalSibling_type_1_type_3 = new ej.style.selector.combinator.GeneralSiblingCombinator(type_1, type_3);",
				"ej.style.selector.combinator.AndCombinator andCombinatorSelector_class_c_id_i = new ej.style.selector.combinator.AndCombinator(class_c, id_i);",
				"ej.style.selector.combinator.AndCombinator andCombi_type_1_andCombinatorSelector_class_c_id_i = new ej.style.selector.combinator.AndCombinator(type_1, andCombinatorSelector_class_c_id_i);",
				"styleSheet.addRule(andCombi_type_1_andCombinatorSelector_class_c_id_i, style);" }) {
			assertTrue(java.contains(declaration), declaration + " in\n" + java);
		}
	}

	@Test
	void aDeclaredVariableIsReused() throws IOException {
		// The first rule declares type_0 and class_c, and the two later rules must reuse them, so
		// each declaration occurs exactly once.
		final String java = generate("Text.c {a:1} Text {a:2} .c {a:3}");
		assertEquals(1, count(java, "TypeOrSubtypeSelector type_0 ="), java);
		assertEquals(1, count(java, "ClassSelector class_c ="), java);
		assertTrue(java.contains("styleSheet.addRule(type_0, style);"), java);
		assertTrue(java.contains("styleSheet.addRule(class_c, style);"), java);
	}

	@Test
	void namesAndValuesThatAreNoJavaIdentifiersGiveValidDeclarations() throws IOException {
		// Hyphens, a space and en-US cannot appear in identifiers, so the expected variables take
		// a numbered suffix such as _0, while the original strings pass unchanged as constructor
		// arguments.
		final String java = generate("""
				.my-button {a:1} #main-title {a:1} [title="say hi-now"] {a:1} :lang(en-US) {a:1} .my-button#main-title {a:1}
				""");
		for (String declaration : new String[] {
				"ej.style.selector.ClassSelector class_0 = new ej.style.selector.ClassSelector(\"my-button\");",
				"ej.style.selector.IDSelector id_0 = new ej.style.selector.IDSelector(\"main-title\");",
				"ej.style.selector.AttributeValueSelector attrValue_0 = new ej.style.selector.AttributeValueSelector(\"title\", \"say hi-now\");",
				"ej.style.selector.AttributeValuePrefixSelector lang_0 = new ej.style.selector.AttributeValuePrefixSelector(\"lang\", \"en-US\");",
				"ej.style.selector.combinator.AndCombinator andCombinatorSelector_class_0_id_0 = new ej.style.selector.combinator.AndCombinator(class_0, id_0);" }) {
			assertTrue(java.contains(declaration), declaration + " in\n" + java);
		}
		// Captures each name that follows a type at the start of a line and comes before " = ";
		// every one must be a valid Java identifier.
		final Matcher variables = Pattern.compile("\\n\\s*[\\w.]+ (\\S+) = ").matcher(java);
		while (variables.find()) {
			assertTrue(SourceVersion.isIdentifier(variables.group(1)), variables.group(1));
		}
	}

	@Test
	void styleSheetsAreGeneratedInTheOrderTheyWereParsed() throws IOException {
		// Eight one-rule sheets whose values 0 to 7 mark their parse order.
		final String[] sheets = new String[8];
		for (int i = 0; i < sheets.length; i++) {
			sheets[i] = "Text {a:" + i + "}";
		}
		final String java = generate(sheets);
		for (int i = 1; i < sheets.length; i++) {
			// Each value, written as a quoted literal, must appear before the next one in the
			// generated source.
			assertTrue(java.indexOf("\"" + (i - 1) + "\"") < java.indexOf("\"" + i + "\""), java);
		}
	}

	@Test
	void anUnknownElementIsRefused() {
		// The element type must be known among the testui descriptions; the message is compared
		// exactly.
		final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> generate("Unknown {a:1}"));
		assertEquals("Unknown element Unknown", e.getMessage());
	}

	@Test
	void aSecondGenerationInTheSameJvmDeclaresItsOwnVariables() throws IOException {
		// Two separate generators in one JVM must give identical source, and the second must still
		// declare type_0 with its type, so naming state is not carried between generations.
		final String first = generate("Text {a:1} .c {a:1}");
		final String second = generate("Text {a:1} .c {a:1}");
		assertEquals(first, second);
		assertTrue(second.contains("ej.style.selector.TypeOrSubtypeSelector type_0 = "), second);
	}

	/**
	 * Writes the text to a new file with the prefix style and the suffix .css, and returns its
	 * path.
	 */
	private Path css(final String text) throws IOException {
		return Files.writeString(Files.createTempFile(dir, "style", ".css"), text);
	}

	private String generate(final String... texts) throws IOException {
		final CssGenerator generator = new CssGenerator();
		for (String text : texts) {
			generator.parseStyleSheet(css(text).toFile());
		}
		final File out = Files.createTempDirectory(dir, "out").toFile();
		generator.generate(out);
		// With CssGenerator used directly, the output is always read from this fixed class path.
		return Files.readString(out.toPath().resolve("com/fenreren/giml/css/CSSStyle.java"));
	}

	private static int count(final String text, final String part) {
		// The limit of -1 keeps trailing empty strings, so a match at the very end still counts:
		// "ab" in "xab" splits into x and an empty string, giving 2 - 1 = 1.
		return text.split(Pattern.quote(part), -1).length - 1;
	}
}
