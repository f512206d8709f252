package telriro;

import com.fenreren.giml.description.Description;
import com.fenreren.giml.description.DescriptionFactory;
import com.fenreren.giml.description.Type;
import com.fenreren.giml.xml.model.Attribute;
import com.fenreren.giml.xml.model.Node;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * Generates the GIML binary file, the factory provider, the root IDs interface and the property files from a parsed
 * document.
 */
public class CodeGenerator {

    /**
     * A single template group, shared by all instances, supplies every generated file.
     */
    static final STGroup  templates        = new STGroupFile("com/fenreren/giml/generator/giml.stg");

    private static Logger logger           = Logger.getLogger("GIML");
    static {
        logger.setLevel(Level.ALL);
    }

    private final Node        document;

    /** The output root directory. */
    private final File            outputRoot;

    /** The output directory where to write the binary file */
    private final File            gimlDir;

    /** Properties Output Dir */
    private final File            propertiesDir;

    /**
     * Factories used by the document, in the order of their first use.
     */
    private final List            factories;

    private final MessageCatalog nlsCatalog;

    /** Collection of the messages files. */
    private Set                   sinks;

    /** Collection of the message IDs and their indices. */
    private final Map             stringIds;

    /** Collection of the root IDs and their indices. */
    private final Map             rootIds;

    /** Incremental counter to provide indices to the messages. */
    private int                   stringIdCounter  = 0;
    /**
     * Next root index, starting at 0; root ids are numbered separately from message ids.
     */
    private int                   counterId      = 0;

    /**
     * The same value ends the binary file and is given to the factory provider.
     */
    private long                  timestamp;

    private BinaryModelWriter            binary;

    public CodeGenerator(Node document, File outputRoot, File messageDir) {
        super();

        // Check for illegal arguments
        if (document == null || outputRoot == null) {
            throw new IllegalArgumentException("null argument");
        }

        this.document = document;
        this.outputRoot = outputRoot;

        // Set the directory output for the binary file
        gimlDir = new File(this.outputRoot, "com/fenreren/giml/");

        // Create properties folder for properties files
        propertiesDir = new File(this.outputRoot, "properties");

        // Ensure directories creation
        ensureDirectory(gimlDir);
        ensureDirectory(propertiesDir);

        // Initialize data
        factories = new ArrayList();

        // Create the messages catalog.
        nlsCatalog = new MessageCatalog(messageDir, "");

        // Placeholder only; generateAll replaces it with the catalog's bundles.
        sinks = new HashSet();

        // Initialize collections of messages ids
        stringIds = new HashMap();
        rootIds = new HashMap();
    }

    /**
     * The binary writer is bound to a stream that is open only while generateAll runs.
     */
    public final void generate() throws IOException {
        // Open the binary output file
        File outputFile = new File(gimlDir, "giml.bin");
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            binary = new BinaryModelWriter(out);

            // Go to generate the output file
            generateAll();
        }
    }

    private void generateAll() {
        try {
            // Open the message catalog for parsing.
            nlsCatalog.load();

            sinks = nlsCatalog.getBundles();
            // With no bundle found, a default one still receives the registered strings.
            if (sinks.size() == 0) {
                // Add a default message bundle when none is found.
                sinks.add(new NlsLocale("default", "default"));
            }

            // Assign an index to each message id of the catalog.
            Iterator it = nlsCatalog.getMessageIds().iterator();
            // Indices start at 1 through pre-increment, and registerString continues the same
            // counter: three catalog ids get 1, 2, 3 and the next new string gets 4.
            for (stringIdCounter = 0; it.hasNext();) {
                String id = (String) it.next();
                stringIds.put(id, new Integer(++stringIdCounter));
            }

            // Read all the root IDs and assign them a number.
            // These must be counted before creating the objects because object creation might
            // reference any other object.
            registerRootIds();

            // Generate binary
            timestamp = System.currentTimeMillis();

            // For each root children we generate the correspond root Node
            List children = document.getChildren();
            // Roots are written in document order, after every root id has an index.
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                Node child = (Node) iter.next();
                generateNode(child);
            }

            // If there is any string to translate, we create a dynamic catalog
            if (!stringIds.isEmpty()) {
                // Generate the NLS catalog.
                try {
                    // Messages are written to every sink, with their indices.
                    ImmutableGenerator nlsGen = new ImmutableGenerator(sinks, stringIds, outputRoot, new StringEncoder(),
                            "gimlnls", "com/fenreren/nls");
                    nlsGen.generate();
                } catch (ImmutableGeneratorException e) {
                    throw new GimlCompilerException(e.getMessage());
                }
            }

            // Now that we have resolved all the factories, we generate the right factory provider.
            writeFactoryProvider();

            // At this point we also write the RootIds interface that contains all the IDs of the root
            // elements.
            writeRootIdsInterface();

            // Writing the GIML system properties
            Map mapProperties = new HashMap();
            mapProperties.put("ej.giml.GIMLFactoryProvider", "com.fenreren.giml.GIMLFactoryProviderImpl");
            mapProperties.put("giml.binary.file", "/com/fenreren/giml/giml.bin");
            mapProperties.put("giml.compiler.runtime.version", "3.0.0");

            ST propertiesTemplate = templates.getInstanceOf("GIMLProperties");
            propertiesTemplate.add("properties", mapProperties);
            writeFile(propertiesTemplate, new File(propertiesDir, "giml.system.properties"));

            // Writing the types list
            ST listTemplate = templates.getInstanceOf("GIMLList");
            listTemplate.add("entries", "com.fenreren.giml.GIMLFactoryProviderImpl");
            writeFile(listTemplate, new File(propertiesDir, "giml.types.list"));

            // Writing the resources list
            listTemplate = templates.getInstanceOf("GIMLList");
            listTemplate.add("entries", "com/fenreren/giml/giml.bin");
            writeFile(listTemplate, new File(propertiesDir, "giml.resources.list"));

            // Written last, after all nodes, with the timestamp also given to the provider.
            binary.finish(timestamp);
        } catch (Throwable t) {
            // Rethrows IOException and GimlCompilerException unchanged, without declaring them.
            throw sneakyThrow(t);
        }
    }

    /**
     * Registers all the root IDs within the system. The root IDs are registered as the roots are read from the first element in the
     * file.
     */
    private void registerRootIds() throws GimlCompilerException {
        // Retrieve all the root elements
        List children = document.getChildren();

        String id;
        Node node;
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            node = (Node) iter.next();
            id = node.getAttributeValue("id");
            if (id == null) {
                throw new GimlCompilerException(String.format("Missing required attribute 'id' on the root node '%s'",
                        node.getName()));
            }

            // An id differing only in case from one already registered is ignored, and the first
            // spelling is kept.
            registerRootId(id);
        }

    }

    /**
     * Writes a node, its factory, its attributes and its content to the binary file.
     * 
     * @param node The current node to be treated.
     * @throws GimlCompilerException If an error occurs.
     */
    private void generateNode(Node node) throws GimlCompilerException {
        FactoryMethodGenerator factory = new FactoryMethodGenerator(node);
        Description description = factory.description;
        boolean isRoot = description.isRoot();

        String id = node.getAttributeValue("id");
        if (isRoot && id == null) {
            throw new GimlCompilerException(String.format("Missing required attribute 'id' on the root node '%s'",
                    node.getName()));
        }

        // A root shall have an identifier.
        if (isRoot) {
            // The index comes from registerRootIds, which ran before any node was generated.
            int idx = findRootId(id);
            if (idx == -1) {
                throw new RuntimeException("no identifier generated for the root id " + id);
            }
            binary.writeObjectRef(idx);
        }

        // Write to output the factory id of this element that is the first index of the table of factories.
        int factoryId = factories.indexOf(factory);
        if (factoryId == -1) {
            factoryId = factories.size();
            if (!factories.add(factory)) {
                throw new RuntimeException("Can not add factory");
            }
        }
        binary.writeUnsignedInt(factoryId);

        // Attributes are written before any content.
        emitNode(node, factory.description, false, isRoot);

        // Write the rest of the object depending on its content kind
        String tag;
        Description desc;
        // contentKind is 1-based; the switch map turns it into a case number, and any other case
        // is rejected.
        switch (CodeGeneratorSwitchMaps.contentKinds[factory.contentKind - 1]) {
            case 1:
                break;

            case 2:
                tag = node.getName();
                desc = DescriptionFactory.getDescription(tag);
                // Children are written in document order.
                emitElements(node.getChildren(), desc);
                break;

            case 3:
                // Children are written in the order given by CompilerUtils.sortedChildren.
                emitElements(CompilerUtils.sortedChildren(node), DescriptionFactory.getDescription(node.getName()));
                break;

            case 4:
            case 5:
                // Cases 4 and 5 write their children grouped by element name.
                emitChildElements(node);
                break;

            default:
                throw new RuntimeException();
        }
    }

    /**
     * Registers the given root id. If it exists, the ID is not modified. The comparison ignores the case of the IDs.
     * 
     * @param id The root ID, shall not be <code>null</code>
     * @return <code>true</code> if registered, <code>false</code> else.
     * @throws NullPointerException If <code>id</code> is <code>null</code>.
     */
    private boolean registerRootId(String id) {
        if (id == null) {
            throw new NullPointerException("null root id");
        }

        Set ids = rootIds.keySet();

        boolean found = false;
        // Case-insensitive linear search that stops at the first match.
        for (Iterator i = ids.iterator(); i.hasNext() && !found;) {
            String regId = (String) i.next();
            found = regId.equalsIgnoreCase(id);
        }

        if (!found) {
            // Indices follow registration order from 0.
            rootIds.put(id, new Integer(counterId++));
            return true;
        }

        return false;
    }

    /**
     * Returns the index allocated to the given root ID or <code>-1</code> if one is not found. The comparison ignores the case
     * of the IDs.
     * 
     * @param id The root ID
     * @return The ID or <code>-1</code> if one is not found.
     */
    private int findRootId(String id) {
        Set ids = rootIds.keySet();

        for (Iterator i = ids.iterator(); i.hasNext();) {
            String regId = (String) i.next();
            if (regId.equalsIgnoreCase(id)) {
                return ((Integer) rootIds.get(regId)).intValue();
            }
        }

        return -1;
    }

    /**
     * Collect all the children and assume they can be grouped per element name
     */
    private void emitChildElements(Node child) throws GimlCompilerException {

        // Get a handle to the description
        // and retrieve the sorted list of declared element of this object
        Description desc = DescriptionFactory.getDescription(child.getName());
        // Names are sorted so the group order in the binary is fixed; each group writes its count
        // first, 0 when there are no such children.
        String[] names = CompilerUtils.sortedNames(desc.getElements());
        // For each name, emit the children and their respective attributes
        for (int i = 0; i < names.length; i++) {
            List elements = child.getChildrenByName(names[i]);
            int size = elements.size();
            binary.writeUnsignedInt(size);
            emitElements(elements, desc);
        }
    }

    /**
     * Collect all the elements and assume they are already sorted
     */
    private void emitElements(List elements, Description description) throws GimlCompilerException {
        // For each element write its first child and then its attributes
        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
            Node element = (Node) iter.next();
            // An element's first child node is written before the element's attributes; get(0)
            // throws IndexOutOfBoundsException on an element without children.
            generateNode((Node) element.getChildren().get(0));
            emitNode(element, description, true, false);
        }
    }

    /**
     * Emit binary information for the attributes of a node.
     */
    private void emitNode(Node child, Description description, boolean isChild, boolean isRoot) throws GimlCompilerException {
        String name = null;
        Attribute idAttribute = null;
        int refId = 0;

        // Retrieve the element name so as to retrieve
        // the type of the attributes.
        name = child.getName();

        // Check that all the required attributes are provided.

        Collection attributeDefinitions = !isChild ? description.getAttributes() : description
                .getElementAttributes(name);
        // Child elements must supply every declared attribute; other nodes only those marked
        // required.
        for (Iterator i = attributeDefinitions.iterator(); i.hasNext();) {
            String attName = (String) i.next();
            Attribute att = child.getAttribute(attName);

            if (att == null && (isChild || description.isRequiredAttribute(attName))) {
                throw new GimlCompilerException(String.format("%s: missing required attribute '%s' on '%s' node",
                        description.getTag(), attName, name));
            }
        }
        // The sorted order fixes the layout of attributes in the binary.
        Attribute[] attributes = CompilerUtils.sortedAttributes(child);
        for (int i = 0; i < attributes.length; i++) {
            // At this point we should always retrieve a suitable attribute or fail
            Attribute attribute = attributes[i];
            // Special case for ids, postpone it to later if there is one
            if (!isChild && attribute.getName().equalsIgnoreCase("id")) {
                rejectTranslatable(name, attribute);
                idAttribute = attribute;
                if (isRoot) {
                    // This is a root element and we already registered an ID for it.
                    // We need this ID so as to write the reference to the object in
                    // the binary file.
                    Type type = attributeType(name, attribute.getName(), description, isChild);
                    // A root id must be declared as a String so that its index can be written as
                    // text.
                    if (type.getBasetype() != Type.Basetype.String) {
                        throw new GimlCompilerException(String.format("Illegal type for the attribute '%s' in '%s' description. Expected: '%s', found: '%s'",
                                attribute.getName(), description.getTag(), Type.Basetype.String.getName(), type
                                        .getBasetype().getName()));
                    }

                    int idx = findRootId(attribute.getValue());
                    if (idx == -1) {
                        throw new RuntimeException("no identifier generated for the root id " + attribute.getValue());
                    }

                    // The index is written as decimal text, e.g. 4 becomes "4".
                    binary.writeString(String.valueOf(idx));
                    refId = idx;
                }

            } else {
                Type type = attributeType(name, attribute.getName(), description, isChild);

                // Write the value formatted depending on its type
                switch (type.getBasetype()) {
                    case RefId:
                        rejectTranslatable(name, attribute);
                        // Reference to a given ID.
                        boolean registered = registerRootId(attribute.getValue());
                        if (registered) {
                            // The Id was not found so we warn about it.
                            logger.warning(String.format("Reference %s not found", attribute.getValue()));
                        }
                        int idx = findRootId(attribute.getValue());
                        if (idx == -1) {
                            throw new RuntimeException("no identifier generated for the root id "
                                    + attribute.getValue());
                        }
                        binary.writeString(String.valueOf(idx));
                        break;

                    case Boolean:
                        // Any value other than "true", in any case, gives false.
                        binary.writeBoolean((Boolean.valueOf(attribute.getValue())).booleanValue());
                        break;

                    case Byte:
                        // decode accepts decimal, 0x or # hex and leading-zero octal: "0x10" gives
                        // 16, "010" gives 8; out-of-range values throw NumberFormatException.
                        binary.writeByte((Byte.decode(attribute.getValue())).byteValue());
                        break;

                    case Short:
                        binary.writeShort((Short.decode(attribute.getValue())).shortValue());
                        break;

                    case Integer:
                        binary.writeInt((Integer.decode(attribute.getValue())).intValue());
                        break;

                    case Long:
                        binary.writeLong((Long.decode(attribute.getValue())).longValue());
                        break;

                    case Float:
                        binary.writeFloat(Float.parseFloat(attribute.getValue()));
                        break;

                    case Double:
                        binary.writeDouble(Double.parseDouble(attribute.getValue()));
                        break;

                    case String:
                        String value = unwrapGettext(attribute.getValue());
                        if (value != null) {
                            // We have a gettext so we store in its index instead of the literal value.
                            String id = toJavaIdentifier(value);

                            registerString(id, value);
                            Integer index = (Integer) stringIds.get(id);
                            // We already should have a entry for this string
                            assert (index != null);
                            binary.writeIndex(index);
                        } else {
                            binary.writeString(attribute.getValue());
                        }
                        break;

                    default:
                        throw new GimlCompilerException(
                                String
                                        .format(
                                                "Unsupported attribute type '%s' in '%s' description. Only base types and Reference type are supported",
                                                type.getBasetype().getName(), description.getTag()));
                }
            }
        }
        // The id goes after every other attribute; a root writes its index, other nodes their
        // literal id.
        if (idAttribute != null) {
            // Write the id now (after the other attributes)
            if (isRoot) {
                binary.writeString(String.valueOf(refId));
            } else {
                binary.writeString(idAttribute.getValue());
            }
        }
    }

    /**
     * Rejects an attribute whose value asks for translation.
     */
    private void rejectTranslatable(String elementName, Attribute attr) throws GimlCompilerException {
        // Only literal values pass; a gettext-wrapped value is rejected.
        if (unwrapGettext(attr.getValue()) != null) {
            throw new GimlCompilerException(String.format(
                    "The attribute '%s' of '%s' node does not support internationalization", attr.getName(),
                    elementName));
        }

    }

    /**
     * Return the type of an attribute. This is extracted from the GIML description.
     * 
     * @param tag
     *            tag of the element
     * @param name
     *            name of the attribute
     * @param desc
     *            description this element is part of
     * @param isChild
     *            flag indicating whether the attribute belongs to a child element of the description
     * @return the corresponding type
     */
    public static Type attributeType(String tag, String name, Description desc, boolean isChild) {
        try {
            // Child attributes are typed by their element tag; other attributes by name alone.
            Type type = isChild ? desc.getElementAttributeType(tag, name) : desc.getAttributeType(name);

            if (type == null) {
                throw new GimlCompilerException(String.format("No type provided for the attribute '%s' in '%s' description",
                        name, desc.getTag()));
            }

            switch (type.getBasetype()) {
                case Boolean:
                case Byte:
                case Short:
                case Integer:
                case Long:
                case Float:
                case Double:
                case String:
                case RefId:
                    // Accept because we are in the scope of base types and RefId
                    break;

                default:
                    // Throw a GimlCompilerException because we are not in this scope
                    throw new GimlCompilerException(
                            String
                                    .format(
                                            "Unsupported attribute type '%s' in '%s' description. Only base types and Reference type are supported",
                                            type.getBasetype().getName(), desc.getTag()));
            }

            return type;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Register a String into NLS resources. The String may already exist as id and registered in sinks or not.
     * 
     * @param id
     *            resource identifier
     * @param string
     *            string to be registered. We may assume that string is not null
     */
    private void registerString(String id, String string) {
        // Look for the string
        Integer index = (Integer) stringIds.get(id);
        if (index == null) {
            // Add a new string
            index = new Integer(++stringIdCounter);
            stringIds.put(id, index);
        }

        // Allocate the string for all the sinks (unless already processed)
        for (Iterator i = sinks.iterator(); i.hasNext();) {
            NlsLocale sink = (NlsLocale) i.next();
            // Existing translations are kept; only missing ones receive the source text.
            if (sink.getTranslation(id) == null) {
                sink.putTranslation(id, string);
            }
        }
    }

    /**
     * Extract the gettext value from the string */
    private static String unwrapGettext(String val) {
        // "_(Hello)" gives "Hello", "gettext(Hi)" gives "Hi" and "_()" gives an empty string; a
        // null value throws NullPointerException.
        if (val.startsWith("_(") && val.endsWith(")")) {
            // It can either be a gettext
            return val.substring(2, val.length() - 1);
        } else if (val.startsWith("gettext(") && val.endsWith(")")) {
            // Or a real gettext which must be followed by a parenthesis
            return val.substring(8, val.length() - 1);
        } else {
            // Neither gettext or real gettext
            return null;
        }
    }

    private void writeFactoryProvider() {
        // Generate factory provider.
        ST factoryProvider = templates.getInstanceOf("GIMLFactoryProvider");
        factoryProvider.add("package", "com.fenreren.giml");
        factoryProvider.add("class", "GIMLFactoryProviderImpl");

        // Time stamp also written at the end of the binary file.
        factoryProvider.add("gimlBinaryId", timestamp);

        // Generate the factories allocation for the provider.
        int nfactories = factories.size();
        // Runs i from 0 to nfactories - 1, so each list index equals the factory id written to the
        // binary.
        for (int i = -1; ++i < nfactories;) {
            FactoryMethodGenerator factory = (FactoryMethodGenerator) factories.get(i);
            ST methodST = factory.createTemplate();

            // Create one elt for each factory.
            // The elt has the factory identifier, its method name and its method template.
            factoryProvider.addAggr("factories.{id, methodName, method}", new Object[] { new Integer(i),
                    factory.methodName, methodST });
        }

        writeFile(factoryProvider, new File(gimlDir, "GIMLFactoryProviderImpl.java"));
    }

    private void writeRootIdsInterface() {
        ST rootIdsInterface = templates.getInstanceOf("GIMLRootIdsInterface");
        rootIdsInterface.add("interfaceName", "RootIds");
        rootIdsInterface.add("package", "com.fenreren.giml");

        Map mangledIds = new HashMap();
        for (Iterator i = rootIds.keySet().iterator(); i.hasNext();) {
            String id = (String) i.next();
            // Keys become Java identifiers, e.g. "main-screen" becomes main_screen; values are the
            // decimal indices.
            mangledIds.put(toJavaIdentifier(id), Integer.toString(((Integer) rootIds.get(id)).intValue()));
        }
        rootIdsInterface.add("idKeysValues", mangledIds);

        // Write the interface in the same package as the generated document factory
        writeFile(rootIdsInterface, new File(gimlDir, "RootIds.java"));
    }

    private static void writeFile(ST template, File outputFile) {
        // UTF-8 is set explicitly, so output does not depend on the platform charset.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"))) {
            writer.write(template.render());
            writer.flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * An existing directory is kept; a failed mkdirs throws.
     */
    private static void ensureDirectory(File dir) {
        if (dir.isDirectory()) {
            return;
        }

        boolean done = dir.mkdirs();
        if (!done) {
            throw new RuntimeException(String.format("Can not create the output directory: %s", dir.getAbsolutePath()));
        }
    }

    /**
     * Builds an identifier, e.g. "3d" gives "_3d", "-a" gives "_a" and "a b" gives "a_b"; an empty
     * string throws StringIndexOutOfBoundsException.
     */
    private static String toJavaIdentifier(String txt) {
        // Normalize string.
        String str = Normalizer.normalize(txt, Normalizer.Form.NFD);
        // Keep undiacritical character.
        str = str.replaceAll("\\p{IncombiningDiacriticalMarks}+", "");

        int length = str.length();
        StringBuffer buff = new StringBuffer();
        char ch = str.charAt(0);
        if (!Character.isLetter(ch) && (ch != '$') && (ch != '_')) {
            buff.append('_');
            if (Character.isDigit(ch)) {
                buff.append(ch);
            }
        } else {
            buff.append(ch);
        }

        // process remaining
        for (int i = 0; ++i < length;) {
            ch = str.charAt(i);
            if (!Character.isLetterOrDigit(ch) && (ch != '$') && (ch != '_')) {
                buff.append('_');
            } else {
                buff.append(ch);
            }
        }
        return buff.toString();
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, and T is inferred as RuntimeException at call
        // sites, so checked exceptions pass undeclared; the return type lets callers write throw.
        throw (T) thrown;
    }
}
