/*
 * Base for writers that collect bytes in memory. Subclasses may override flush to push pending
 * data, and size and getBuffer call flush first so both reflect everything written.
 */
package zendelia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

abstract class OutputBuffer
{

    protected ByteArrayOutputStream buffer;

    public final void close()
    {
        try {
            // An IOException from close is ignored.
            buffer.close();
        }
        catch(IOException ioexception) { }
    }

    protected final void writeLong(long value)
    {
        // Appends whatever bytes PacketCodec.packVarint produces for the value, with no length
        // prefix.
        byte bytes[] = PacketCodec.packVarint(value);
        buffer.write(bytes, 0, bytes.length);
    }

    protected void flush()
    {
    }

    public final int size() {
        flush();
        return buffer.size();
    }

    public final ByteArrayOutputStream getBuffer()
    {
        flush();
        return buffer;
    }

    public OutputBuffer()
    {
        buffer = new ByteArrayOutputStream();
    }
}
