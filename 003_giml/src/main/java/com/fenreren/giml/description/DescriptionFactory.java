package com.fenreren.giml.description;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

public class DescriptionFactory {

	private static final Map<String, Description> DESCRIPTIONS = new HashMap<>();

	static {
		final ServiceLoader<DescriptionPackage> serviceLoader = ServiceLoader.load(DescriptionPackage.class);
		final Iterator<DescriptionPackage> iterator = serviceLoader.iterator();
		while (iterator.hasNext()) {
			final DescriptionPackage descriptionPackage = iterator.next();
			descriptionPackage.loadDescriptions();
		}
	}

	private DescriptionFactory() {
	}

	public static final Description addDescription(String tag, Description description) {
		return DESCRIPTIONS.put(tag.toLowerCase(), description);
	}

	public static final void clearDescriptions() {
		DESCRIPTIONS.clear();
	}

	public static final Description getDescription(String tag) {
		return DESCRIPTIONS.get(tag.toLowerCase());
	}

	public static final Set<String> getTags() {
		return DESCRIPTIONS.keySet();
	}

	public static final Set<String> getAllTags() {
		final Set<String> result = new HashSet<>();
		final Set<String> keys = DESCRIPTIONS.keySet();
		result.addAll(keys);
		for (Description description : DESCRIPTIONS.values()) {
			result.addAll(description.getElements());
		}
		return result;
	}

}
