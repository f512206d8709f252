package com.fenreren.giml.description;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ServiceLoader;

public class StyleDescriptionFactory {

	private static final List<StyleDescription> DESCRIPTIONS = new LinkedList<>();

	static {
		final ServiceLoader<StyleDescriptionPackage> serviceLoader = ServiceLoader.load(StyleDescriptionPackage.class);
		final Iterator<StyleDescriptionPackage> iterator = serviceLoader.iterator();
		while (iterator.hasNext()) {
			final StyleDescriptionPackage descriptionPackage = iterator.next();
			descriptionPackage.loadDescriptions();
		}
	}

	private StyleDescriptionFactory() {
	}

	public static final void addDescription(StyleDescription description) {
		DESCRIPTIONS.add(description);
	}

	public static final void clearDescriptions() {
		DESCRIPTIONS.clear();
	}

	public static final List<StyleDescription> getDescriptions() {
		return Collections.unmodifiableList(DESCRIPTIONS);
	}

}
