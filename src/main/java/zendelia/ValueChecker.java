/*
 * Constructor that, for a non-null node carrying a "value" attribute, reads that attribute as a
 * string through FieldCodec.
 */
package zendelia;

public final class ValueChecker {
	
	public ValueChecker(TreeNode node, RouteContext context, int flags) {
		if (node != null) {
			if (node.hasAttribute("value")) {
				FieldCodec.readString(node, "value");
			}
		}
	}
}
