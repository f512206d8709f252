package com.fenreren.giml.description;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
	private static final Map<String, Description> DESCRIPTIONS = new HashMap<>();

	// Discovers the description packages to load and loads them.
	static {
		// Runs once, on first use of the class, and loads every DescriptionPackage found on the
		// classpath in ServiceLoader order. An exception thrown by a package here makes the whole
		// class unusable.
		final ServiceLoader<DescriptionPackage> serviceLoader = ServiceLoader.load(DescriptionPackage.class);
		final Iterator<DescriptionPackage> iterator = serviceLoader.iterator();
		while (iterator.hasNext()) {
			final DescriptionPackage descriptionPackage = iterator.next();
			descriptionPackage.loadDescriptions();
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
	public static final Description addDescription(String tag, Description description) {
		// Keys are lowercased, so "Label" and "label" share one slot and a later registration
		// replaces the earlier one. A null tag throws NullPointerException.
		return DESCRIPTIONS.put(tag.toLowerCase(), description);
	}

	/**
	 * Removes all Description from this DescriptionFactory.
	 */
	public static final void clearDescriptions() {
		DESCRIPTIONS.clear();
	}

	/**
	 * Returns the Description of the specified element (maybe null).
	 * 
	 * @param tag the element.
	 * 
	 * @return the Description of the specified element (maybe null).
	 */
	public static final Description getDescription(String tag) {
		// Lowercased like addDescription, so lookup ignores case. Unknown tags return null.
		return DESCRIPTIONS.get(tag.toLowerCase());
	}

	/**
	 * Returns all tags of the elements that have a Description in this DescriptionFactory.
	 * 
	 * @return all tags of the elements that have a Description in this DescriptionFactory.
	 */
	public static final Set<String> getTags() {
		// This is the live, lowercased key view of the map, not a copy.
		return DESCRIPTIONS.keySet();
	}

	/**
	 * Returns all tags of the elements that have a Description in this DescriptionFactory and of their child elements.
	 * 
	 * @return all tags of the elements that have a Description in this DescriptionFactory and of their child elements.
	 */
	public static final Set<String> getAllTags() {
		// A new set on each call. Child element names are added as given, not lowercased, so case
		// variants of one tag can both appear.
		final Set<String> result = new HashSet<>();
		final Set<String> keys = DESCRIPTIONS.keySet();
		result.addAll(keys);
		for (Description description : DESCRIPTIONS.values()) {
			result.addAll(description.getElements());
		}
		return result;
	}

}
