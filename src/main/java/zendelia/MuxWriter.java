/*
 * Writes named binary records to a shared ByteSink. Each record is written as a header byte, the
 * name bytes, the payload length in as few big-endian bytes as possible, and then the payload.
 * Writing happens while holding the sink's lock, so records from different threads do not
 * interleave. serialize separately encodes a TreeNode into a byte array with a RecordEncoder, and
 * close releases the sink.
 */
package zendelia;

public class MuxWriter {
    private ByteSink output;

    public MuxWriter() {
    }

    MuxWriter(final ClientSession clientSession, final ByteSink output) {
        this.output = output;
    }

    private int writeRecord(final byte[] array, final byte[] array2) throws ServiceException {
        // The header keeps name length minus 1 in 6 bits, so names of 1 to 64 bytes fit.
        if (array.length > 64) {
            throw new IllegalArgumentException("mux name len must be <= 64");
        }
        // The returned count covers only the name and payload, not the header or length bytes.
        final int n = array.length + array2.length;
        byte[] bigEndian = PacketCodec.packBigEndian(array2.length, 4);
        // Leading zero bytes are dropped from the length. For example, a 300-byte payload packs to
        // 00 00 01 2C and trims to 01 2C. With a 5-byte name, the header is then 4 | 1<<6 = 68.
        final int leadingZeros = countLeadingZeros(bigEndian, 0);
        if (leadingZeros > 0) {
            if (leadingZeros == bigEndian.length) {
                // An all-zero length, as for an empty payload, still keeps one zero byte, so the
                // size field is never empty.
                bigEndian = new byte[1];
            }
            else {
                final byte[] array3 = new byte[bigEndian.length - leadingZeros];
                System.arraycopy(bigEndian, leadingZeros, array3, 0, array3.length);
                bigEndian = array3;
            }
        }
        synchronized (this.output) {
            // Header byte: name length - 1 in the low 6 bits, size field length - 1 in the top bits
            this.output.writeByte((byte)(array.length - 1 | bigEndian.length - 1 << 6));
            this.output.write(array);
            this.output.write(bigEndian);
            this.output.write(array2);
            return n;
        }
    }

    public static byte[] serialize(final AttributeTable templateLibrary, final TreeNode treeNode) {
        final RecordEncoder recordEncoder = new RecordEncoder(templateLibrary);
        recordEncoder.encode(treeNode);
        byte[] encodeInto = null;
        try {
            // The buffer is sized from the encoder after encode has run, so encode must come
            // before encodedSize.
            encodeInto = new byte[recordEncoder.encodedSize()];
            recordEncoder.encodeInto(encodeInto, 0);
        }
        finally {
            // The encoder is closed even when sizing or encoding throws.
            recordEncoder.close();
        }
        return encodeInto;
    }

    private static int countLeadingZeros(final byte[] array, final int n) {
        int n2;
        for (n2 = 0; n2 < array.length && array[n2] == 0; ++n2) {
        }
        // Returns the array length when every byte is zero.
        return n2;
    }

    protected final int writeNamedRecord(final String s, final byte[] array) throws ServiceException {
        // String.getBytes uses the platform default charset, so the 64-byte limit applies to the
        // encoded bytes, not to the character count.
        return this.writeRecord(s.getBytes(), array);
    }

    public final void close() {
        if (this.output != null) {
            try {
                this.output.close();
            }
            catch (Throwable t) {}
        }
        // Clearing the reference makes any further close call a no-op.
        this.output = null;
    }
}
