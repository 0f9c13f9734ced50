/*
 * Holds a weight, count, ratio, enabled flag, index and three NavigationState references, all set
 * only by the constructor and read through getters. Static helpers store a long as an 8-byte
 * big-endian attribute and read it back.
 */
package zendelia;

public class ScoreSummary {
    private boolean enabled;

    private double weight;

    private int count;

    private double ratio;

    private NavigationState first;

    private NavigationState second;

    private int index;

    private NavigationState third;

    public ScoreSummary() {
    }

    public ScoreSummary(double weight, int count, double ratio, boolean enabled, NavigationState first, NavigationState second, int index, double ignoredDouble1, int ignoredInt1, double ignoredDouble2,
                        boolean ignoredFlag, NavigationState third, int ignoredInt2) {
        this.weight = weight;
        this.count = count;
        this.ratio = ratio;
        this.enabled = enabled;
        this.first = first;
        this.second = second;
        this.index = index;
        this.third = third;
    }

    // Stores the value as an 8-byte big-endian attribute.
    public static void writeLong(XmlNode node, String name, long value) {
        byte[] bytes = new byte[8];

        // Fills the array from the last byte backwards, taking the low 8 bits each time. Example:
        // 0x0102 gives the bytes 00 00 00 00 00 00 01 02.
        for (int i = bytes.length - 1; i >= 0; --i) {
            bytes[i] = (byte) ((int) (255L & value));
            value >>>= 8;
        }

        node.setAttribute(name, bytes);
    }

    /**
     * Throws NamedSource unless the attribute is exactly 8 bytes long, the length that writeLong
     * produces.
     */
    public static long readLong(TreeNode node, String name) {
        byte[] bytes = node.getAttribute(name);
        if (bytes.length != 8) {
            throw new NamedSource("long attribute has incorrect length, " + bytes.length);
        } else {
            return bytesToLong(bytes);
        }
    }

    private static long bytesToLong(byte[] bytes) {
        long value = 0L;

        for (int i = 0; i < bytes.length; ++i) {
            // Masks each byte with 255 so that negative bytes do not sign-extend. Example:
            // trailing bytes 01 FF give 0x1FF, which is 511.
            value = value << 8 | (long) (255 & bytes[i]);
        }

        return value;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final NavigationState getFirst() {
        return this.first;
    }

    public final NavigationState getSecond() {
        return this.second;
    }

    public final int getIndex() {
        return this.index;
    }

    public final NavigationState getThird() {
        return this.third;
    }

    public final double getWeight() {
        return this.weight;
    }

    public final int getCount() {
        return this.count;
    }

    public final double getRatio() {
        return this.ratio;
    }
}
