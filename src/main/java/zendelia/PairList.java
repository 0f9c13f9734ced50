package zendelia;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A list of key/value pairs.
 */
public final class PairList extends FilterList {

	/**
	 * Constructs an empty pair list with the given name.
	 */
	public PairList(String name) {
		filters = new Vector();
		this.name = name;
	}

	/**
	 * Constructs a pair list from the "pair" children of a tree node.
	 */
	public PairList(TreeNode root) {
		// Each "pair" child becomes one KeyValueAttribute in enumeration order, and repeated keys
		// are all kept.
		Enumeration en = root.childrenNamed("pair");

		while (en.hasMoreElements()) {
			TreeNode node = (TreeNode) en.nextElement();
			String key = FieldCodec.readString(node, "key");
			String value = FieldCodec.readString(node, "value");
			this.addFilter(new KeyValueAttribute(key, value));
		}
	}
}
