package telriro;

import com.fenreren.giml.xml.model.Attribute;
import com.fenreren.giml.xml.model.Document;
import com.fenreren.giml.xml.model.Node;
import com.fenreren.giml.xml.model.Template;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.SAXException;

/**
 * Reads a GIML module file, and the modules it imports, into a {@link Document}.
 * <p>
 * The module id is the attribute of the root element named by {@link ParserOptions#getDocumentIdAttribute()}. Import
 * declarations name the id of another module, searched among the files with the module extension in the include
 * directories; they become referenced documents. Template declarations become {@link Template}s. Every other element
 * becomes a child {@link Node}.
 */
public final class DocumentReader {
    /** The root module file. */
    private final File root;
    /** The directories where imported modules are searched. */
    private final List includeDirs;
    /** The parser options. */
    private ParserOptions options;
    /** The module files of the include directories: id -> file (built on the first import). */
    private Map moduleFiles;
    /** The modules already read: id -> document. */
    private final Map documents;
    /** The ids of the modules whose reading has started. */
    private final Set started;
    /** The module files already parsed: file -> root element (an imported module is parsed once, to find its id). */
    private final Map parsed;

    /**
     * Constructor.
     *
     * @param root the root module file.
     * @param includeDirs the directories where imported modules are searched.
     */
    public DocumentReader(final File root, final List includeDirs) {
        this.root = root;
        this.includeDirs = includeDirs;
        this.options = new ParserOptions();
        this.documents = new HashMap();
        this.started = new HashSet();
        this.parsed = new HashMap();
    }

    /**
     * The options are read while files are read, so they apply only to reading that happens
     * afterwards.
     */
    public void setOptions(final ParserOptions options) {
        this.options = options;
    }

    /**
     * Reads the root module and the modules it imports.
     *
     * @return the document of the root module.
     * @throws GimlException if a module cannot be read, is not valid, or declares an invalid template.
     */
    public Document compile() throws GimlException {
        return read(root);
    }

    private Document read(final File file) throws GimlException {
        final Element element = parse(file);
        // getAttribute returns an empty string, not null, for a missing attribute, so the
        // emptiness test is the missing-id check.
        final String id = element.getAttribute(options.getDocumentIdAttribute());
        if (id.isEmpty()) {
            throw new GimlValidationException(String.format("%s: the module has no '%s' attribute", file, options.getDocumentIdAttribute()));
        }
        // Marked before the children are read, so an import cycle leading back to this module is
        // skipped instead of recursing without end.
        started.add(id);

        final List children = new ArrayList();
        final List references = new ArrayList();
        final List templates = new ArrayList();
        try {
            for (Element child : childElements(element)) {
                if (child.getTagName().equals(options.getImportTag())) {
                    final String importId = child.getAttribute(options.getImportAttribute());
                    if (importId.isEmpty()) {
                        throw new GimlValidationException(String.format("%s: '%s' has no '%s' attribute", file, options.getImportTag(), options.getImportAttribute()));
                    }
                    // A module whose reading has started is already part of the document
                    if (!started.contains(importId)) {
                        // A document enters documents only after all its children are read. During
                        // a cycle, started holds the id while documents does not, so both sets are
                        // needed.
                        references.add(importDocument(importId));
                    }
                } else if (child.getTagName().equals(options.getTemplateTag())) {
                    try {
                        // Template reports an invalid declaration with IllegalArgumentException.
                        // It is caught here first, so it surfaces as a TemplateException rather
                        // than as the outer validation error.
                        templates.add(new Template(toNode(child), options.getTemplateTag(), options.getTemplateAttribute(),
                                options.getParamPrefix(), options.getParamSuffix(), options.getContentTag(),
                                options.getContentAttribute(), options.getInstantiationAttribute()));
                    } catch (final IllegalArgumentException e) {
                        throw new TemplateException(String.format("%s: %s", file, e.getMessage()));
                    }
                } else {
                    children.add(toNode(child));
                }
            }
            // Registered only after every child and import has been read.
            final Document document = new Document(id, element.getTagName(), attributes(element), children, references, templates);
            documents.put(id, document);
            return document;
        } catch (final IllegalArgumentException e) {
            // An IllegalArgumentException from building nodes or the document becomes a validation
            // error naming the file.
            throw new GimlValidationException(String.format("%s: %s", file, e.getMessage()));
        }
    }

    private Document importDocument(final String id) throws GimlException {
        final Document document = (Document) documents.get(id);
        if (document != null) {
            return document;
        }
        final File file = (File) findModuleFiles().get(id);
        if (file == null) {
            throw new DocumentNotFoundException(id);
        }
        return read(file);
    }

    private Map findModuleFiles() throws GimlException {
        // Built once, on the first import. Files added to the include directories later are not
        // seen.
        if (moduleFiles == null) {
            moduleFiles = new HashMap();
            for (Object dir : includeDirs) {
                final File[] files = ((File) dir).listFiles();
                // listFiles returns null for a path that is not a readable directory, and such
                // entries are skipped.
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith(options.getFileExtension())) {
                        // Every module file is parsed here to learn its id. putIfAbsent keeps the
                        // first file found for an id, so earlier include directories take
                        // precedence over later ones.
                        moduleFiles.putIfAbsent(parse(file).getAttribute(options.getDocumentIdAttribute()), file);
                    }
                }
            }
        }
        return moduleFiles;
    }

    private Element parse(final File file) throws GimlParseException {
        // Keyed by File, so one path given once as relative and once as absolute is parsed twice.
        final Element cached = (Element) parsed.get(file);
        if (cached != null) {
            return cached;
        }
        try {
            // A fresh factory with default settings, which is neither namespace-aware nor
            // validating.
            final Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            parsed.put(file, element);
            return element;
        } catch (final SAXException | IOException | ParserConfigurationException e) {
            throw new GimlParseException(String.format("%s: %s", file, e.getMessage()));
        }
    }

    /**
     * Recursion depth follows element nesting. Nested import or template tags become plain nodes
     * here.
     */
    private static Node toNode(final Element element) {
        final List children = new ArrayList();
        for (Element child : childElements(element)) {
            children.add(toNode(child));
        }
        return new Node(element.getTagName(), attributes(element), children);
    }

    /**
     * A HashSet, so attribute order is lost. CompilerUtils.sortedAttributes gives it a fixed order
     * again.
     */
    private static Set attributes(final Element element) {
        final Set attributes = new HashSet();
        final NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attributes.add(new Attribute(map.item(i).getNodeName(), map.item(i).getNodeValue()));
        }
        return attributes;
    }

    /**
     * Only element children are kept. Text, comments and processing instructions are skipped.
     */
    private static List<Element> childElements(final Element element) {
        final List<Element> elements = new ArrayList<>();
        for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                elements.add((Element) child);
            }
        }
        return elements;
    }
}
