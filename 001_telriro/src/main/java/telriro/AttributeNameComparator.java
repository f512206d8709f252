/*
 * Orders attributes by name alone, ignoring case, so attributes that differ only in value compare
 * equal.
 */
package telriro;

import com.fenreren.giml.xml.model.Attribute;

import java.util.Comparator;

final class AttributeNameComparator implements Comparator {
	public final int compare(Object o1, Object o2) {
		Attribute a1 = (Attribute) o1;
		Attribute a2 = (Attribute) o2;
		
		return a1.getName().toLowerCase().compareTo(a2.getName().toLowerCase());
	}
}
