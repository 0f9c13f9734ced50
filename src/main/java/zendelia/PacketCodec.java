/*
 * Pairs a TileKey header with a payload and provides static integer codecs. These cover fixed
 * four-byte big-endian packing and unpacking, plus a variable-length format read from a
 * DataReader.
 */
package zendelia;

import java.io.ByteArrayOutputStream;

public class PacketCodec {
	private TileKey header;
	private byte[] payload;

	public PacketCodec() {
	}

	public PacketCodec(TileKey paramTileKey, byte[] paramArrayOfByte) {
		this.header = paramTileKey;
		this.payload = paramArrayOfByte;
	}

	public static byte[] packBigEndian(long paramLong, int paramInt) {
		// Writes the low four bytes, most significant first, so 258 becomes 00 00 01 02. Negative
		// values are rejected, and so are values of 2^32 or more, which leave bits after four
		// shifts.
		if (paramLong < 0L) throw new IllegalArgumentException("bepack with negative x");
		byte[] arrayOfByte = new byte[4];
		for (int i = 0; i < 4; i++) {
			int j = 4 - i - 1;
			arrayOfByte[j] = ((byte) (int) (0xFF & paramLong));
			paramLong >>= 8;
		}
		if (paramLong != 0L) throw new IllegalArgumentException("bepack overflow");
		return arrayOfByte;
	}

	// 7 bits per byte, least significant group first; a set high bit marks the last byte
	public static long readVarint(DataReader paramDataReader)
			throws ServiceException {
		// Bytes 0x05 then 0x81 decode to 5 | (1 << 7) = 133.
		int i = 0;
		long l = 0L;
		while (true) {
			byte b = paramDataReader.readByte();
			l |= (long) (b & 0x7F) << i * 7;
			if ((b & 0x80) != 0) break;
			i++;
		}
		return l;
	}

	public static byte[] packVarint(long paramLong) {
		// Reverse of readVarint: 133 packs to 0x05 then 0x81. The do-while makes zero encode as
		// the single byte 0x80.
		if (paramLong < 0L) throw new IllegalArgumentException("uintpack arg is negative");
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		do {
			int i = (int) (paramLong & 0x7F);
			paramLong >>= 7;
			if (paramLong > 0L) localByteArrayOutputStream.write(i);
			else localByteArrayOutputStream.write(i | 0x80);
		} while (paramLong > 0L);
		return localByteArrayOutputStream.toByteArray();
	}

	public static long unpackBigEndian(byte[] paramArrayOfByte) {
		// Accepts up to eight bytes, first byte most significant. An empty array gives 0, and an
		// eight-byte input with its top bit set is refused as negative.
		if (paramArrayOfByte.length > 8) {
			throw new IllegalArgumentException("beunpack input too long");
		}
		int i = 0;
		long l = 0L;
		for (int j = paramArrayOfByte.length - 1; j >= 0; j--) {
			l |= (long) (paramArrayOfByte[j] & 0xFF) << i;
			i += 8;
		}
		if (l < 0L) throw new IllegalArgumentException("beunpack result is negative");
		return l;
	}

	public final TileKey getHeader() {
		return this.header;
	}

	public final byte[] getPayload() {
		return this.payload;
	}
}
