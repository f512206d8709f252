package telriro;

/**
 * The names that {@link DocumentReader} gives meaning to in a GIML module: the module id attribute, the module file
 * extension, the import declarations and the template declarations.
 * <p>
 * The template defaults are those of {@link com.fenreren.giml.xml.model.Template}: <code>&lt;template name="T1"&gt;</code>,
 * parameters written <code>$[parameter]$</code>, and <code>&lt;content id="..."&gt;</code> elements.
 */
public final class ParserOptions {
    /**
     * Every field starts with the default given in the class comment. Setters store any value as
     * given, null or empty included, with no check.
     */
    private String documentIdAttribute = "id";
    private String fileExtension = ".giml";
    private String importTag = "import";
    private String importAttribute = "id";
    private String templateTag = "template";
    private String templateAttribute = "name";
    /**
     * Prefix and suffix enclose a parameter name. With the defaults, parameter size is written
     * $[size]$.
     */
    private String paramPrefix = "$[";
    private String paramSuffix = "]$";
    private String contentTag = "content";
    /**
     * The declaration side and the instantiation side of a content are named separately, though
     * both default to id.
     */
    private String contentAttribute = "id";
    private String instantiationAttribute = "id";

    /** @param value the attribute of the module root element that holds the module id. */
    public void setDocumentIdAttribute(final String value) {
        documentIdAttribute = value;
    }

    /** @param value the extension of the module files searched in the include directories. */
    public void setFileExtension(final String value) {
        fileExtension = value;
    }

    /** @param value the tag of an import declaration. */
    public void setImportTag(final String value) {
        importTag = value;
    }

    /** @param value the attribute of an import declaration that holds the id of the imported module. */
    public void setImportAttribute(final String value) {
        importAttribute = value;
    }

    /** @param value the tag of a template declaration. */
    public void setTemplateTag(final String value) {
        templateTag = value;
    }

    /** @param value the attribute of a template declaration that holds the template name. */
    public void setTemplateAttribute(final String value) {
        templateAttribute = value;
    }

    /** @param value the prefix of a template parameter. */
    public void setParamPrefix(final String value) {
        paramPrefix = value;
    }

    /** @param value the suffix of a template parameter. */
    public void setParamSuffix(final String value) {
        paramSuffix = value;
    }

    /** @param value the tag of a template content. */
    public void setContentTag(final String value) {
        contentTag = value;
    }

    /** @param value the attribute of a content in a template declaration. */
    public void setContentAttribute(final String value) {
        contentAttribute = value;
    }

    /** @param value the attribute of a content in a template instantiation. */
    public void setInstantiationAttribute(final String value) {
        instantiationAttribute = value;
    }

    /**
     * Getters return the current value, which stays the default until the matching setter is
     * called.
     */
    public String getDocumentIdAttribute() {
        return documentIdAttribute;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getImportTag() {
        return importTag;
    }

    public String getImportAttribute() {
        return importAttribute;
    }

    public String getTemplateTag() {
        return templateTag;
    }

    public String getTemplateAttribute() {
        return templateAttribute;
    }

    public String getParamPrefix() {
        return paramPrefix;
    }

    public String getParamSuffix() {
        return paramSuffix;
    }

    public String getContentTag() {
        return contentTag;
    }

    public String getContentAttribute() {
        return contentAttribute;
    }

    public String getInstantiationAttribute() {
        return instantiationAttribute;
    }
}
