/*
 * Adapts a DataReader to InputStream: end of stream becomes -1, and any other ServiceException
 * becomes an IOException carrying its text.
 */
package zendelia;

import java.io.IOException;
import java.io.InputStream;

public final class UtilityInputStream extends InputStream
{

    public UtilityInputStream(DataReader datareader)
    {
        stream = datareader;
    }

    @Override
    public final int read()
        throws IOException
    {
        int value = -1;
        try
        {
            // The mask maps each byte to 0 to 255, so a 0xFF byte returns 255 rather than the
            // end-of-stream value -1.
            value = stream.readByte() & 0xff;
        }
        catch(EndOfStreamException eofstreamex) { }
        catch(ServiceException serverexception)
        {
            throw new IOException("utility stream exception: " + serverexception);
        }
        return value;
    }

    @Override
    public final int read(byte buffer[], int offset, int length)
        throws IOException
    {
        int count = -1;
        try
        {
            // Returns the reader's own count, or -1 when the reader signals end of stream.
            count = stream.read(buffer, offset, length);
        }
        catch(EndOfStreamException eofstreamex) { }
        catch(ServiceException serverexception)
        {
            throw new IOException("utility stream exception: " + serverexception);
        }
        return count;
    }

    private DataReader stream;
}
