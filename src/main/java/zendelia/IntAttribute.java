/*
 * Stores ints as 4-byte big-endian attribute values on tree nodes and reads them back. A
 * PlaceQuery source can be attached, and getSource returns it; the no-argument constructor leaves
 * it null.
 */
package zendelia;

public class IntAttribute implements RequestBuffer {
    private PlaceQuery source;

    public IntAttribute() {
    }

    IntAttribute(final PlaceQuery source) {
        this.source = source;
    }

    /**
     * Fills the array from the last byte backwards while shifting n right by 8 each time. For
     * example, 258 becomes {0, 0, 1, 2}.
     */
    public static void writeIntAttribute(final XmlNode xmlNode, final String s, int n) {
        final byte[] array = new byte[4];
        for (int n2 = array.length - 1; n2 >= 0; --n2) {
            array[n2] = (byte)n;
            n >>>= 8;
        }
        xmlNode.setAttribute(s, array);
    }

    public static int readIntAttribute(final TreeNode treeNode, final String s) {
        final byte[] attribute = treeNode.getAttribute(s);
        // Values of any length other than exactly 4 bytes are rejected, so truncated or oversized
        // data is never decoded.
        if (attribute.length != 4) {
            throw new MalformedDataException("int attribute has incorrect length, " + attribute.length);
        }
        return decodeInt(attribute);
    }

    private static int decodeInt(final byte[] array) {
        int n = 0;
        for (int i = 0; i < array.length; ++i) {
            // The & 0xFF stops negative bytes from sign-extending, so {0, 0, 1, 2} decodes back to
            // 258.
            n = (n << 8 | (array[i] & 0xFF));
        }
        return n;
    }

    @Override
    public final PlaceQuery getSource() {
        return this.source;
    }
}
