package com.fenreren.giml.description;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * StyleDescriptionFactory stores the StyleDescription of the supported Java classes which can be styled.
 * StyleDescriptionFactory uses the services mechanism (see java.util.ServiceLoader) to find all StyleDescriptionPackages currently
 * available on the classpath and to initialize them in order to load the StyleDescriptions they can provide.
 */
public class StyleDescriptionFactory {
    /** List of descriptions. */
    private final static List DESCRIPTIONS;
    // Discovers the description packages to load and loads them.
    static {
        DESCRIPTIONS = new LinkedList();
        for( StyleDescriptionPackage pkg : ServiceLoader.load( StyleDescriptionPackage.class ) ) {
            pkg.loadDescriptions();
        }
    }

    /** Not instantiable. */
    private StyleDescriptionFactory() {}

    /**
     * Adds a StyleDescription to this StyleDescriptionFactory.
     * 
     * @param description the StyleDescription.
     */
    public final static void addDescription(StyleDescription description) {
        DESCRIPTIONS.add(description);
    }

    /**
     * Removes all Description from this StyleDescriptionFactory.
     */
    public final static void clearDescriptions() {
        DESCRIPTIONS.clear();
    }

    /**
     * Returns the StyleDescriptions contained in this StyleDescriptionFactory.
     * 
     * @return the StyleDescriptions contained in this StyleDescriptionFactory.
     */
    public final static List getDescriptions() {
        return Collections.unmodifiableList(DESCRIPTIONS);
    }
}
