/*
 * Copies byte arrays, or a ByteArrayOutputStream's current contents, into the given buffer
 * starting at offset, moving offset past each write; overflowing the buffer makes System.arraycopy
 * throw.
 */
package zendelia;

import java.io.ByteArrayOutputStream;

public final class ByteSink2
{

  public final void writeStream(ByteArrayOutputStream stream)
  {
    byte bytes[] = stream.toByteArray();
    writeBytes(bytes);
  }

  public final void writeBytes(byte bytes[])
  {
    int length = bytes.length;
    System.arraycopy(bytes, 0, buffer, offset, length);
    offset += length;
  }

  public ByteSink2(byte bytes[], int offset)
  {
    buffer = bytes;
    this.offset = offset;
  }

  private byte buffer[];
  private int offset;
}
