package telriro;

import com.fenreren.giml.description.StyleDeclaration;
import com.fenreren.giml.description.StyleDescription;
import com.fenreren.giml.description.StyleDescriptionFactory;
import com.steadystate.css.parser.CSSOMParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.StringRenderer;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * This class generates a Java class that builds styles from CSS stylesheet files.
 * <p>
 * For each CSS style rule, CSS properties and their values are parsed and converted to style object initialization (see {@link com.fenreren.giml.description.StyleDescription} and its implementations for details).
 */
public class CssGenerator
{

  /**
   * Logger for that class
   */
  private static final Logger logger = Logger.getLogger(CssGenerator.class.getSimpleName());

  /**
   * Set of parsed style sheets
   */
  private final Set sheets = new LinkedHashSet();

  /**
   * Name of the Java package that will contain the generated Java source files.
   */
  private String targetPackage = "com.fenreren.giml.css";
  /**
   * Name of the Java class that will collect the generated Java source code.
   */
  private String className = "CSSStyle";
  /**
   * Method name where the code will be put.
   */
  private String methodName = "loadStyles";
  /**
   * Descriptions list
   */
  private final List descriptions = StyleDescriptionFactory.getDescriptions();
  /**
   * Current style generator
   */
  private StyleDeclaration styleDeclaration;

  /**
   * Parses the given style-sheet and returns a {@link CSSStyleSheet} object.
   *
   * @param cssFile style sheet
   * @return parsed version
   */
  public final CSSStyleSheet parseStyleSheet(File cssFile) {
    // Parsed sheets accumulate across calls, and generate emits all of them in parse order.
    CSSOMParser parser = CssParsing.getParser();
    InputSource inputSource;
    try (FileReader reader = new FileReader(cssFile)) {
      // Parse the CSS content
      inputSource = new InputSource(reader);
      final CSSStyleSheet sheet = parser.parseStyleSheet(inputSource, null, null);
      // Record sheet for processing
      sheets.add(sheet);
      
      return sheet;
    } catch (Throwable e) {
      // Any failure, including a missing file or a checked I/O exception, propagates unwrapped.
      throw rethrow(e);
    }
  }

  /**
   * Generates the Java file that contains CSS style definitions of all the parsed style sheets.
   *
   * @param outputDir the directory where the Java source file is generated
   */
  public final void generate(File outputDir) {
    try {
      // An existing plain file is rejected; a missing directory is created below, together with
      // its parents.
      if (outputDir.exists() && outputDir.isFile()) {
        throw new IllegalArgumentException(String.format("%s does not denote a directory path.", outputDir.getAbsolutePath()));
      }

      if (!outputDir.exists()) {
        outputDir.mkdirs();
      }
      
      // Only the first StyleDeclaration found by the service loader is used, and finding none is
      // an error. A new loader per call gives each generation its own declaration and writer.
      Iterator styleDeclarationIt = ServiceLoader.load(StyleDeclaration.class).iterator();
      if(!styleDeclarationIt.hasNext()){
      	throw new RuntimeException(String.format("Cannot find implementation of service %s",StyleDeclaration.class.getCanonicalName()));
      }
      
      this.styleDeclaration = (StyleDeclaration)styleDeclarationIt.next();
      // The compilers cache the variables declared by the previous generation
      SelectorCompilers.initCompilers();
      // The style sheet variable must be declared before any rule code, since every rule ends with
      // styleSheet.addRule(...).
      styleDeclaration.generateStyleSheetDeclaration("styleSheet");
      
      for (Iterator it = sheets.iterator(); it.hasNext();) 
      {
        final CSSStyleSheet sheet = (CSSStyleSheet) it.next();
        processSheet(sheet);
      }
      
      // Primary template group. It deals with the content of the class that will eventually collect all the CSS style logic
      final STGroup rootTemplates = new STGroupFile("com/fenreren/giml/cssgenerator/template.stg");
      // Registering StringRenderer lets the template apply format options to String attributes.
      rootTemplates.registerRenderer(String.class, new StringRenderer());
      final ST mainTemplate = rootTemplates.getInstanceOf("CSSGenerator");
      mainTemplate.add("package", targetPackage);
      mainTemplate.add("class", className);
      mainTemplate.add("method", methodName);
      // Insert style generated logic
      mainTemplate.add("style", styleDeclaration.getWriter().toString());
      // Create the java file that will contain all styles
      final File resultFile = new File(outputDir, targetPackage.replace('.', '/') + "/" + className + ".java");
      // For package a.b and class C this gives outputDir/a/b/C.java; parent directories are
      // created first.
      resultFile.getParentFile().mkdirs();
      resultFile.createNewFile();
      // Write the java source file
      mainTemplate.write(resultFile, null);
    } catch (Throwable e) {
      // Checked exceptions from file or template handling are rethrown unwrapped.
      throw rethrow(e);
    }
  }

  /**
   * Sets the name of the Java package that will contain the class that handles styling.
   * @param targetPackage the targetPackage to set
   */
  public final void setTargetPackage(String targetPackage) {
    this.targetPackage = targetPackage;
  }

  /**
   * Sets the name of the Java class.
   * @param className the className to set
   */
  public final void setClassName(String className) {
    this.className = className;
  }

  /**
   * Sets the method name where the styles will be generated.
   * @param methodName the methodName to set
   */
  public final void setMethodName(String methodName) {
    this.methodName = methodName;
  }

  /**
   * Processes the given CSS styleSheet.
   * @param sheet CSS styleSheet
   */
  private void processSheet(CSSStyleSheet sheet) throws IOException {
    CSSRuleList currentRuleList;
    CSSRule simpleRule;
    CSSStyleRule styleRule;
    currentRuleList = sheet.getCssRules();
    
    // Rules are processed in sheet order, and each rule's code is appended to the shared
    // declaration writer.
    for (int i = 0; i < currentRuleList.getLength(); i++){
    	simpleRule = currentRuleList.item(i);
    	final StringWriter writer = styleDeclaration.getWriter();
    	// Parse current rule
        final LinkedHashMap cssProperties = new LinkedHashMap();
        // A null result means the rule is not handled as a style rule; it is logged and skipped,
        // and nothing is written for it.
        if ((styleRule = (CSSStyleRule) CssParsing.getStyleRule(simpleRule, CSSRule.STYLE_RULE)) == null) {
          // Could not process the rule
          logger.log(Level.WARNING, String.format("Unsupported CSS rule. It will be ignored. (found %s)", simpleRule.toString()));
          continue;
        } else  {
          // This is a style rule, the  CSS properties and values are cached so that they can later be converted
          final CSSStyleDeclaration style = styleRule.getStyle();
          // LinkedHashMap keeps the declaration order of the properties; the map is rebuilt for
          // every rule.
          for (int k = 0; k < style.getLength(); k++) {
            final String property = style.item(k);
            cssProperties.put(property, style.getPropertyValue(property));
          }
          
          // Comment the generated rule
          writer.append("/*\n\t ").append(simpleRule.toString()).append("\n*/\n");
          
          // Generate commands to create the rule variable and initialize it
          styleDeclaration.generateStyleInitialization("style");
          
          // Convert CSS standard property to API properties
          for (Iterator it = descriptions.iterator(); it.hasNext();) 
          {
            // Every description receives the full property map of the rule and writes to the same
            // writer.
            final StyleDescription desc = (StyleDescription) it.next();
            desc.generateStyle("style", cssProperties, writer);
          }
          // create the style selectors
          final SelectorList selectorList = CssParsing.parseSelectors(styleRule.getSelectorText());
          
          // Each selector of a comma-separated list is added with the same style variable.
          for (int k = 0; k < selectorList.getLength(); k++) {
            final Selector selector = selectorList.item(k);
            // Compiling writes any selector declarations to the writer first, so they precede the
            // addRule statement that uses the returned name.
            final String selectorName = SelectorCompilers.compileSelector(selector, writer);
            writer.append("styleSheet").append(".addRule(");
            writer.append(selectorName);
            writer.append(", ").append("style").append(");\n");
          }
          writer.append("\n");
        }
    }
  }

  /**
   * Throws the given throwable without wrapping it, even if it is a checked exception.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The generic cast is erased, so a checked exception leaves without wrapping; the return type
    // only lets callers write throw rethrow(e).
    throw (T) thrown;
  }
}
