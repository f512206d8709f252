package com.fenreren.giml.description;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * DescriptionFactory stores the Description of the supported element types (tags) used in GIML files.
 * DescriptionFactory uses the services mechanism (see java.util.ServiceLoader) to find all DescriptionPackages currently available on
 * the classpath and to initialize them in order to load the Descriptions they can provide.
 */
public class DescriptionFactory {
    /** Map of descriptions: tag -> Description. */
    private final static Map DESCRIPTIONS;
    // Discovers the description packages to load and loads them.
    static {
        DESCRIPTIONS = new HashMap();
        for( DescriptionPackage pkg : ServiceLoader.load( DescriptionPackage.class ) ) {
            pkg.loadDescriptions();
        }
    }

    /** Not instantiable. */
    private DescriptionFactory() {
    }

    /**
     * Adds a Description to this DescriptionFactory.
     * 
     * @param tag the tag.
     * @param description the Description.
     * 
     * @return the previous Description with the specified tag, or null if there was no Description.
     */
    public final static Description addDescription(String tag, Description description) {
        return (Description) DESCRIPTIONS.put(tag.toLowerCase(), description);
    }

    /**
     * Removes all Description from this DescriptionFactory.
     */
    public final static void clearDescriptions() {
        DESCRIPTIONS.clear();
    }

    /**
     * Returns the Description of the specified element (maybe null).
     * 
     * @param element the element.
     * 
     * @return the Description of the specified element (maybe null).
     */
    public final static Description getDescription(String element) {
        return (Description) DESCRIPTIONS.get(element.toLowerCase());
    }

    /**
     * Returns all tags of the elements that have a Description in this DescriptionFactory.
     * 
     * @return all tags of the elements that have a Description in this DescriptionFactory.
     */
    public final static Set getTags() {
        return DESCRIPTIONS.keySet();
    }

    /**
     * Returns all tags of the elements that have a Description in this DescriptionFactory and of their child elements.
     * 
     * @return all tags of the elements that have a Description in this DescriptionFactory and of their child elements.
     */
    public final static Set getAllTags() {
        final Set allTags;

        allTags = new HashSet();
        allTags.addAll(DESCRIPTIONS.keySet());
        for( final Description desc : (Collection<Description>) DESCRIPTIONS.values() ) {
            allTags.addAll(desc.getElements());
        }
        return allTags;
    }
}
