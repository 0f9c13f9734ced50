/*
 * Inverts every bit of each byte before handing the copy to the length-prefixed writer, so 0x0F is
 * written as 0xF0; the caller's array is left unchanged.
 */
package zendelia;

final class ByteInverter extends LengthPrefixedWriter {

	@Override
	protected final void writeRaw(byte[] data) {
		byte[] inverted = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			inverted[i] = (byte) (data[i] ^ 0xff);
		super.writeRaw(inverted);
	}
}
