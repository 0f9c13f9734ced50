/*
 * Base for subclasses that set a byte array and a text form; both getters return the stored
 * references unchanged.
 */
package zendelia;

public abstract class BinaryPayload
{

    protected byte[] bytes;
    protected String text;

    protected BinaryPayload() {}

    public final String getText()
    {
        return text;
    }

    public final byte[] getBytes()
    {
        return bytes;
    }

}
