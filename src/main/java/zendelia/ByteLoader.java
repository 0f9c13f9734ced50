package zendelia;

/**
 * Utility class for loading byte array data from a TreeNode.
 */
public final class ByteLoader {

    private static byte[] EMPTY_BYTES = new byte[0];

    /**
     * Load a byte attribute from the tree node.
     *
     * @param node the tree node
     * @param key the attribute key
     * @return a byte array, empty if the attribute is missing
     */
    public static byte[] load( TreeNode node, String key ) {

        // Only a missing entry yields the shared empty array. Any other exception propagates, and
        // a null from getAttribute is returned as is.
        byte[] rv = EMPTY_BYTES;
        try {
            rv = node.getAttribute( key );
        } catch ( EntryNotFoundException e ) {
            // Ignore
        }
        return rv;
    }
}
