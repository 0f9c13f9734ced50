package zendelia;

/**
 * Splits each 16-bit big-endian pair of input bytes into two tables. An odd trailing byte is
 * ignored.
 */
public final class ByteLookupTable {
    private int[] highTable;
    private int[] lowTable;

    public ByteLookupTable(final byte[] array) {
        final int n = array.length / 2;
        this.highTable = new int[n];
        this.lowTable = new int[n];
        for (int i = 0; i < n; ++i) {
            this.fillEntry(i << 1, i, array);
        }
    }

    // Splits the interleaved bits of a 16-bit big-endian value into two 8-bit values
    private void fillEntry(final int n, final int n2, final byte[] array) {
        final int n3 = (array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF);
        int n4 = 0;
        int n5 = 0;
        int n6 = 128;
        // Walks bits 15, 13, …, 1 into n5 and bits 14, 12, …, 0 into n4, from the top result bit
        // down.
        for (int i = 32768; i > 0; i >>= 2, n6 >>= 1) {
            if ((i & n3) > 0) {
                n5 |= n6;
            }
            if ((i >> 1 & n3) > 0) {
                n4 |= n6;
            }
        }
        // Adds a quarter of each value. Example: input 0xC000 gives n5 = n4 = 0x80, and each entry
        // is 0x80 + 0x20 = 160.
        this.highTable[n2] = n5 + (n5 >> 2);
        this.lowTable[n2] = n4 + (n4 >> 2);
    }
}
