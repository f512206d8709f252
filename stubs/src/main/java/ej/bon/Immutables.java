/*
 * STAND-IN for the platform's ej.bon.Immutables, which no registry serves: get(String) gives the int tables of the
 * immutables files that the GIML generator writes (com/fenreren/nls/gimlnls.xml), where the platform would hold them
 * in flash.
 *
 * The system property "immutables.list" names, separated by commas, the class path resources listing the immutables
 * files, as the generator writes them (properties/gimlnls.immutables.list); each line of a list names the class path
 * resource of an immutables file. The files are read through the thread's context class loader at each call.
 */
package ej.bon;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The immutable objects of the application.
 */
public final class Immutables {

	private Immutables() {
	}

	/**
	 * Returns an immutable object.
	 *
	 * @param name the name of the object.
	 * @return the object: an int[] for an intArray.
	 * @throws IllegalArgumentException if no immutables file holds the object.
	 */
	public static Object get(String name) {
		final String lists = System.getProperty("immutables.list", "");
		for (String list : lists.split(",")) {
			if (list.trim().isEmpty()) {
				continue;
			}
			for (String file : new String(read(list.trim()), StandardCharsets.UTF_8).split("\\R")) {
				if (!file.trim().isEmpty()) {
					final int[] table = find(file.trim(), name);
					if (table != null) {
						return table;
					}
				}
			}
		}
		throw new IllegalArgumentException("No immutable named " + name + " in the files listed by immutables.list=" + lists);
	}

	private static int[] find(String file, String name) {
		try (InputStream in = new java.io.ByteArrayInputStream(read(file))) {
			// Only intArray entries are searched, and a new array is built on each call, unlike
			// the platform, which holds other immutable types too and returns one stored object.
			final NodeList arrays = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("intArray");
			for (int i = 0; i < arrays.getLength(); i++) {
				final Element array = (Element) arrays.item(i);
				if (array.getAttribute("name").equals(name)) {
					final NodeList values = array.getElementsByTagName("int");
					final int[] table = new int[Integer.parseInt(array.getAttribute("length"))];
					for (int j = 0; j < table.length; j++) {
						table[j] = Integer.parseInt(((Element) values.item(j)).getAttribute("value"));
					}
					return table;
				}
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the immutables file " + file, e);
		}
	}

	private static byte[] read(String resource) {
		final String name = resource.startsWith("/") ? resource.substring(1) : resource;
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				throw new IllegalStateException("No resource " + resource + " on the class path");
			}
			return in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + resource, e);
		}
	}
}
