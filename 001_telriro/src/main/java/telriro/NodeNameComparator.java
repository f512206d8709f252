/*
 * Orders nodes by name alone, ignoring case; attributes and children play no part in the order.
 */
package telriro;

import com.fenreren.giml.xml.model.Node;

import java.util.Comparator;

final class NodeNameComparator implements Comparator {
	public final int compare(Object o1, Object o2) {
		Node n1 = (Node) o1;
		Node n2 = (Node) o2;
		
		return n1.getName().toLowerCase().compareTo(n2.getName().toLowerCase());
	}
}
