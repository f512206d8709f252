package com.fenreren.giml.description;

import java.util.Collections;
import java.util.Iterator;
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
	private static final List<StyleDescription> DESCRIPTIONS = new LinkedList<>();

	// Discovers the description packages to load and loads them.
	static {
		// Same discovery as DescriptionFactory, run once on first use of this class.
		final ServiceLoader<StyleDescriptionPackage> serviceLoader = ServiceLoader.load(StyleDescriptionPackage.class);
		final Iterator<StyleDescriptionPackage> iterator = serviceLoader.iterator();
		while (iterator.hasNext()) {
			final StyleDescriptionPackage descriptionPackage = iterator.next();
			descriptionPackage.loadDescriptions();
		}
	}

	/** Not instantiable. */
	private StyleDescriptionFactory() {
	}

	/**
	 * Adds a StyleDescription to this StyleDescriptionFactory.
	 * 
	 * @param description the StyleDescription.
	 */
	public static final void addDescription(StyleDescription description) {
		// No deduplication: registering one description twice lists it twice, in insertion order.
		DESCRIPTIONS.add(description);
	}

	/**
	 * Removes all Description from this StyleDescriptionFactory.
	 */
	public static final void clearDescriptions() {
		DESCRIPTIONS.clear();
	}

	/**
	 * Returns the StyleDescriptions contained in this StyleDescriptionFactory.
	 * 
	 * @return the StyleDescriptions contained in this StyleDescriptionFactory.
	 */
	public static final List<StyleDescription> getDescriptions() {
		// A read-only view, not a copy, so later additions or clearDescriptions show through.
		return Collections.unmodifiableList(DESCRIPTIONS);
	}

}
