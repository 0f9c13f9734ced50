/*
 * Base for byte outputs: write and writeByte both funnel into the subclass's writeBytes, so a
 * subclass implements only that and close.
 */
package zendelia;

public abstract class ByteSink
{
	protected abstract void writeBytes(byte[] byte0) throws ServiceException;
	public abstract void close();
	
	public final void write(byte byte0[])
			throws ServiceException
    {
        writeBytes(byte0);
    }

    public final void writeByte(byte byte0)
            throws ServiceException
    {
        // A single byte is wrapped in a one-element array so it takes the same writeBytes path as
        // whole arrays.
        byte abyte0[];
        abyte0 = new byte[1];
        abyte0[0] = byte0;
        writeBytes(abyte0);
    }
}
