/*
 * Abstract byte source whose subclasses supply only readRaw. Every other read goes through read,
 * which turns a zero-byte result into EndOfStreamException. On that base sit exact-length reads,
 * single bytes, four-byte big-endian numbers, zero-terminated strings and whole-stream reads. The
 * one-byte scratch array is shared by readByte and readString.
 */
package zendelia;

import java.io.ByteArrayOutputStream;

public abstract class DataReader {
	private byte[] scratch;

	public DataReader() {
		this.scratch = new byte[1];
	}

	/**
	 * Loops until the array is full, advancing the offset after each short read. End of stream
	 * escapes as EndOfStreamException and leaves the array partly filled.
	 */
	private void readFully(byte[] paramArrayOfByte)
			throws ServiceException {
		for (int i = 0; i < paramArrayOfByte.length; ) {
			int j = read(paramArrayOfByte, i, paramArrayOfByte.length - i);
			i += j;
		}
	}

	protected abstract int readRaw(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
			throws ServiceException;

	public final byte[] readBytes(int paramInt)
			throws ServiceException {
		byte[] arrayOfByte = new byte[paramInt];
		readFully(arrayOfByte);
		return arrayOfByte;
	}

	/**
	 * Always reads exactly four bytes, decoded big-endian, so the result lies from 0 to
	 * 4294967295. For example, 00 00 01 02 gives 258.
	 */
	public final long readLong(int paramInt)
			throws ServiceException {
		byte[] arrayOfByte = readBytes(4);
		return PacketCodec.unpackBigEndian(arrayOfByte);
	}

	public abstract void close();

	/**
	 * Discards bytes one at a time until the end-of-stream exception, which is swallowed.
	 */
	public final void drain()
			throws ServiceException {
		try {
			while (true) {
				readByte();
			}
		} catch (EndOfStreamException localEndOfStreamException) {
		}
	}

	/**
	 * Appends chunks of up to 500 bytes until read signals the end. An already exhausted reader
	 * yields an empty array.
	 */
	public final byte[] readAll()
			throws ServiceException {
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		byte[] arrayOfByte = new byte[500];
		int i = 0;
		int k = 0;
		while (i == 0) {
			try {
				k = read(arrayOfByte, 0, arrayOfByte.length);
			} catch (EndOfStreamException localEndOfStreamException) {
				i = 1;
			}
			if (i != 0) continue;
			localByteArrayOutputStream.write(arrayOfByte, 0, k);
		}
		return localByteArrayOutputStream.toByteArray();
	}

	/**
	 * Reads up to a zero byte, which is consumed but not included. Each byte becomes one char.
	 */
	public final String readString()
			throws ServiceException {
		StringBuffer localStringBuffer = new StringBuffer();
		while (true) {
			readFully(this.scratch);
			if (this.scratch[0] == 0) break;
			localStringBuffer.append((char) this.scratch[0]);
		}
		return localStringBuffer.toString();
	}

	public final int read(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
			throws ServiceException {
		int i = readRaw(paramArrayOfByte, paramInt1, paramInt2);
		if (i == 0) throw new EndOfStreamException();
		return i;
	}

	public final byte readByte()
			throws ServiceException {
		readFully(this.scratch);
		return this.scratch[0];
	}
}
