/*
 * Writes a byte array as its length through writeLong, followed by the raw bytes into the
 * inherited buffer.
 */
package zendelia;

class LengthPrefixedWriter extends OutputBuffer {
    public final void writeWithLength(byte[] bytes) {
        writeLong(bytes.length);
        writeRaw(bytes);
    }

    protected void writeRaw(byte[] bytes) {
        this.buffer.write(bytes, 0, bytes.length);
    }
}
