package telriro;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * Generates, per base name, an XML description, a binary string table, a Java interface of message
 * IDs, and property and list files.
 */
public final class ImmutableGenerator
{
  /**
   * String template group where Immutable-related templates can be retrieved
   */
  private static final STGroup templates = new STGroupFile("com/fenreren/nls/generator/nls.stg");
  /**
   * The object responsible of text encoding
   */
  private final StringEncoder encoder;
  /**
   * The name of the Immutable
   */
  private final String baseName;
  /**
   * The package name (with dots) of the generated interface
   */
  private final String packageName;
  /**
   * The package path
   */
  private final String packagePath;
  /**
   * The locales recognized by the generator
   */
  private final NlsLocale[] locales;
  /**
   * Map containing the message IDs
   */
  private final Map messageIds;
  /**
   * Directory where the java interface file will be created
   */
  private final File outputDir;
  /**
   * Directory where the resource files will be created
   */
  private final File propertiesDir;
  /**
   * Buffer for the binary immutable
   */
  private CountingByteArrayOutputStream binaryBuffer;
  /**
   * Maps a string object to an offset in the binary buffer
   */
  private Map stringOffsets;

  /**
   * Constructor for an NLS Immutable generator.
   * @param locales  the NLS locales to generate; see {@link NlsLocale} for details
   * @param messageIds  the message IDs (string key-int value pairs). Any message ID must be greater or equal than 1.
   *                    See {@link MessageIdComparator} for details. Note that the map will then be sorted using these IDs.
   * @param outputDir  the directory that will contain the generated files; if the directories don't exist, they will be created
   * @param encoder  the string encoder that will be used when storing string objects in the binary part of the immutable
   * @param baseName  the base name of the files to be generated
   * @param packageName  the Java package name (with slashes or dots) that will contain the generated java interface;
   *                     if an empty string is given, the interface resides in the default package.
   * @throws ImmutableGeneratorException  if the message IDs are less than 1
   * @see MessageIdComparator
   */
  public ImmutableGenerator(Set locales, Map messageIds, File outputDir,
                    StringEncoder encoder, String baseName, String packageName) throws ImmutableGeneratorException {

    // encoder, baseName and packageName are not checked here; a null packageName fails at
    // replaceAll with NullPointerException.
    if (locales == null || messageIds == null || outputDir == null) {
      throw new IllegalArgumentException("null argument");
    }
    this.encoder = encoder;
    this.baseName = baseName;
    // Format the package name
    String dots = packageName.replaceAll("/", "\\.");
    // Example: "/a/b/" or "a.b." both give "a.b"; only one leading and one trailing separator are
    // removed.
    if (dots.endsWith(".")) {
      dots = dots.substring(0, dots.length() - 1);
    }
    if (dots.startsWith(".")) {
      dots = dots.substring(1);
    }
    this.packageName = dots;
    // Builds the package path, i.e. slashes + '/' at the beginning and at the end
    String path = packageName.replaceAll("\\.", "/");
    // Example: "a.b" gives "/a/b/"; an empty packageName gives "/".
    if (!path.endsWith("/")) {
      path += "/";
    }
    if (!path.startsWith("/")) {
      path = "/" + path;
    }
    this.packagePath = path;
    this.locales = sortLocales(locales);
    // The TreeMap orders keys by ascending message ID, which fixes the order of the generated
    // interface constants.
    this.messageIds = new TreeMap(new MessageIdComparator(this, messageIds));
    this.messageIds.putAll(messageIds);
    // Validation runs on the copied map, before any directory is created.
    validateIds();
    // Interface and data files go under outputDir plus the package path; property files go under
    // outputDir/properties.
    this.outputDir = new File(outputDir, packagePath);
    this.propertiesDir = new File(outputDir, "properties");
    ensureDirectory(this.outputDir);
    ensureDirectory(this.propertiesDir);
  }

  /**
   * Sort received locales.
   * @param locales The set of locales to sort
   * @return a sorted array of locales
   */
	private NlsLocale[] sortLocales(Set locales) {
    NlsLocale[] localeArr = new NlsLocale[locales.size()];
    int i = 0;
    for (Iterator it = locales.iterator(); it.hasNext();) {
      localeArr[i++] = (NlsLocale) it.next();
    }
    // Alphabetical by name, so output order does not depend on the Set's iteration order.
    Arrays.sort(localeArr, new LocaleComparator(this));
    return localeArr;
  }
	
  /**
   * Performs basic validation on the message IDs provided at constructor time
   * @throws ImmutableGeneratorException if a message ID is less than 1
   */
  private void validateIds() throws ImmutableGeneratorException {
    for (Iterator it = messageIds.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      int id = ((Integer) entry.getValue()).intValue();
      // IDs below 1 would never be emitted, because each locale table covers IDs 1 to maxId after
      // the display name slot.
      if (id <= 0) {
        throw new ImmutableGeneratorException("NLS message ID must be greater or equal than 1");
      }
    }
  }

  /**
   * Gets the highest message ID
   * @return Max message ID
   */
  private int maxId() {
    // Returns 0 for an empty map, which gives locale tables with only the display name entry.
    int maxId = 0;
    for (Iterator it = messageIds.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      int id = ((Integer) entry.getValue()).intValue();
      if (id > maxId) {
        maxId = id;
      }
    }
    return maxId;
  }

  /**
   * Finds key for message associate to the given identifier.
   * @param id the message identifier.
   * @return the associated message or null if not found.
   */
  private String findKeyById(Integer id) {
    // Linear scan; when several keys share an ID, the first in ID order is returned.
    for (Iterator it = messageIds.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      if (entry.getValue().equals(id)) {
        return (String) entry.getKey();
      }
    }
    return null;
  }

  
  /**
   * Generates the NLS immutable files, the corresponding java interface and the property files.
   */
  public final void generate() {
    // The buffer and offset map are reset on every call, so offsets in one run start at 0.
    this.binaryBuffer = new CountingByteArrayOutputStream();
    this.stringOffsets = new HashMap();
    final ST nlsImmutable = templates.getInstanceOf("NLSImmutable");
    final ST localeNames = templates.getInstanceOf("NLSLocale");
    localeNames.add("name", baseName + "_locales");
    localeNames.add("entryCount", new Integer(locales.length));
    // Prepare the locale names
    for (int i = 0 ; i < locales.length ; i++) {
      NlsLocale locale = locales[i];
      // Offsets point into the binary buffer; identical strings share one offset.
      int nameOffset = appendString(locale.getName());
      localeNames.add("positions", new Integer(nameOffset));
      // Prepare translations to be later rendered into the binary part
      ST localeEntry = templates.getInstanceOf("NLSLocale");
      localeEntry.add("name", baseName + "_" + locale.getName());
      // Add locale display names
      int displayNameOffset = appendString(locale.getDisplayName());
      localeEntry.add("positions", new Integer(displayNameOffset));
      final int maxId = maxId();
      String translation;
      Integer id;
      // Positions follow the display name slot, one per ID from 1 to maxId. Missing IDs and
      // missing translations are written as -1.
      for (int j = 1;  j <= maxId ; j++) {
        int offset = -1;
        // Check if message has an id associated
        id = new Integer(j);
        // containsValue guarantees that findKeyById finds a key, so getTranslation is never called
        // with a null key here.
        if (messageIds.containsValue(id) && ((translation = locale.getTranslation(findKeyById(id))) != null)) {
          offset = appendString(translation);
        }        
        // Example: maxId 3 gives 4 positions (the display name plus IDs 1 to 3), hence entryCount
        // maxId+1.
        localeEntry.add("positions", new Integer(offset));
      }
      // Add the number of entries in the locale
      localeEntry.add("entryCount", new Integer(maxId+1));
      // Add the locale to the Nls Immutable
      nlsImmutable.add("locales", localeEntry);
    }
    nlsImmutable.add("localeNames", localeNames);
    // Flushes the xml part
    File xmlFile = new File(outputDir, baseName + ".xml");
    // The XML holds only offsets; the strings themselves go into the .bin file written next.
    render(nlsImmutable, xmlFile);
    // Flushes the binary buffer
    File binFile = new File(outputDir, baseName + ".bin");
    try (FileOutputStream fos = new FileOutputStream(binFile)) {
      binaryBuffer.flush();
      binaryBuffer.writeTo(fos);
      binaryBuffer.close();
    } catch (Throwable e) {
      throw rethrow(e);
    }
    // Generate the interface
    writeInterface();
    // Generate properties
    // List
    ST listTemplate = templates.getInstanceOf("List");
    // Entries use the package path, for example /a/b/name.xml, matching where the files were
    // written under outputDir.
    listTemplate.add("entries", packagePath + baseName + ".xml");
    render(listTemplate, new File(propertiesDir, baseName + ".immutables.list"));
    // Create properties
    Map stringMap = new HashMap();
    stringMap.put(baseName + ".header", baseName);
    stringMap.put(baseName + ".binary.file", packagePath + baseName + ".bin");
    ST propertiesTemplate = templates.getInstanceOf("Properties");
    propertiesTemplate.add("properties", stringMap);
    render(propertiesTemplate, new File(propertiesDir, baseName + ".system.properties"));
    // List
    listTemplate = templates.getInstanceOf("List");
    listTemplate.add("entries", packagePath + baseName + ".bin");
    render(listTemplate, new File(propertiesDir, baseName + ".resources.list"));
  }

  /**
   * Writes the NLS Java interface file.
   */
  private void writeInterface() {
    // The interface name is the upper-case base name
    final String interfaceName = baseName.toUpperCase();
    // The upper-casing of baseName uses the default locale's case rules.
    ST nlsInterface = templates.getInstanceOf("NLSInterface");
    nlsInterface.add("package", packageName);
    nlsInterface.add("interfaceName", interfaceName);
    Map.Entry entry;
    for (Iterator it = messageIds.entrySet().iterator() ; it.hasNext() ; ) {
      entry = (Map.Entry) it.next();
      String key = (String) entry.getKey();
      int id = ((Integer) entry.getValue()).intValue();
      // Keys come out in ascending ID order from the TreeMap.
      nlsInterface.addAggr("messageKeyIds.{msgKey, msgId}", new Object[] {key, new Integer(id)});
    }
    File interfaceFile = new File(outputDir, interfaceName + ".java");
    render(nlsInterface, interfaceFile);
  }

  /**
   * Appends an encoded string to the output stream.
   * @param data  the text to encode
   * @return  the position where the just appended string starts
   */
  private int appendString(String data) {
    // Deduplication is by exact string content, across locale names, display names and
    // translations.
    final Integer storedOffset = (Integer) stringOffsets.get(data);
    if (storedOffset != null) {
      return storedOffset.intValue();
    }
    final byte[] encodedName = encoder.encode(data);
    // The offset is the byte count before writing: after 10 bytes, a 4-byte string gets offset 10
    // and the count becomes 14.
    final int offset = binaryBuffer.getCount();
    binaryBuffer.write(encodedName, 0, encodedName.length);
    stringOffsets.put(data, new Integer(offset));
    return offset;
  }


  /**
   * Renders the string template to the specified target file.
   * The generated output is written as UTF-8.
   * @param st  the template to render
   * @param target  the target file. It will be overwritten.
   */
  private static void render(ST st, File target) {
    // The target is truncated and rewritten in UTF-8 regardless of the platform default encoding.
    try (BufferedWriter javaWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target), "UTF-8"))) {
      javaWriter.write(st.render());
      javaWriter.flush();
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }
  /**
   * Checks target directory, create it if needed.
   * @param fileOut target directory.
   */
  private static void ensureDirectory(File fileOut){
    // mkdirs fails when the path exists as a plain file or cannot be created, which raises here.
    if (fileOut.isDirectory()) {
      return;
    }
    if (!fileOut.mkdirs())
    {
      throw new RuntimeException(String.format("Can not create the output directory: %s",
                                               fileOut.getAbsolutePath()));
    }
  }

  /**
   * Throws the given throwable without wrapping it, even if it is a checked exception.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Checked exceptions leave unwrapped; see the generic cast.
    throw (T) thrown;
  }
}
