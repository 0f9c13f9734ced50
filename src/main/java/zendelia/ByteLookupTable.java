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
    private void fillEntry(final int offset, final int index, final byte[] array) {
        final int pair = (array[offset] & 0xFF) << 8 | (array[offset + 1] & 0xFF);
        int evenBits = 0;
        int oddBits = 0;
        int bit = 128;
        // Walks bits 15, 13, …, 1 into oddBits and bits 14, 12, …, 0 into evenBits, from the top
        // result bit down.
        for (int i = 32768; i > 0; i >>= 2, bit >>= 1) {
            if ((i & pair) > 0) {
                oddBits |= bit;
            }
            if ((i >> 1 & pair) > 0) {
                evenBits |= bit;
            }
        }
        // Adds a quarter of each value. Example: input 0xC000 gives oddBits = evenBits = 0x80, and
        // each entry is 0x80 + 0x20 = 160.
        this.highTable[index] = oddBits + (oddBits >> 2);
        this.lowTable[index] = evenBits + (evenBits >> 2);
    }
}
