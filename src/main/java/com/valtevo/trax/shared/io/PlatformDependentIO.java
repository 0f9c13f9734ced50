/*
 * Routes primitive reads and writes through static pass-throughs to DataInput and DataOutput, so
 * callers do all such I/O through one class. The same pattern covers float and double bit
 * conversions, Thread.sleep and ByteArrayOutputStream.reset. The readFully helpers either allocate
 * a byte array or reuse a caller's buffer. Dates are stored as their millisecond value.
 */
package com.valtevo.trax.shared.io;

import com.valtevo.trax.shared.threadpool.ReusableObjects;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

public class PlatformDependentIO {

	public static double readDouble(DataInput in) throws IOException {
		return in.readDouble();
	}

	public static float readFloat(DataInput in) throws IOException {
		return in.readFloat();
	}

	public static int readInt(DataInput in) throws IOException {
		return in.readInt();
	}

	public static long readLong(DataInput in) throws IOException {
		return in.readLong();
	}

	public static byte readByte(DataInput in) throws IOException {
		return in.readByte();
	}

	public static boolean readBoolean(DataInput in) throws IOException {
		return in.readBoolean();
	}

	public static short readShort(DataInput in) throws IOException {
		return in.readShort();
	}

	public static void writeDouble(DataOutput out, double value)
			throws IOException {
		out.writeDouble(value);
	}

	public static void writeFloat(DataOutput out, float value)
			throws IOException {
		out.writeFloat(value);
	}

	public static void writeInt(DataOutput out, int value) throws IOException {
		out.writeInt(value);
	}

	public static void writeLong(DataOutput out, long value) throws IOException {
		out.writeLong(value);
	}

	public static void writeBoolean(DataOutput out, boolean value)
			throws IOException {
		out.writeBoolean(value);
	}

	public static void writeByte(DataOutput out, byte value) throws IOException {
		out.writeByte(value);
	}

	public static void writeShort(DataOutput out, short s) throws IOException {
		out.writeShort(s);

	}

	public static long doubleToLongBits(double val) {
		return Double.doubleToLongBits(val);
	}

	public static int floatToIntBits(float val) {
		return Float.floatToIntBits(val);
	}

	public static float intBitsToFloat(int i) {
		return Float.intBitsToFloat(i);
	}

	public static double longBitsToDouble(long i) {
		return Double.longBitsToDouble(i);
	}

	public static void reset(ByteArrayOutputStream buffer) {
		buffer.reset();
	}

	public static void threadSleep(int millis) throws InterruptedException {
		Thread.sleep(millis);
	}

	public static byte[] readFully(DataInput din, int offset, int length)
			throws IOException {
		// A zero or negative length reads nothing from the stream and returns the shared array
		// from ReusableObjects instead of allocating one.
		if (length <= 0)
			return ReusableObjects.byteArrayDummy;

		byte[] result = new byte[length];
		// DataInput.readFully blocks until every requested byte has arrived and throws
		// EOFException if the stream ends first.
		din.readFully(result, offset, length);
		return result;
	}

	public static byte[] readFully(DataInput din, int offset, int length,
			byte[] buffer) throws IOException {
		if (length <= 0)
			return ReusableObjects.byteArrayDummy;
		// A buffer too small for the request falls back to a newly allocated array, so callers
		// must use the returned array rather than assume their own buffer was filled. For example,
		// length 512 with a 256-byte buffer returns a fresh 512-byte array.
		if (length > buffer.length)
			return readFully(din, offset, length);
		// Otherwise the caller's buffer is filled in place and returned, and bytes outside the
		// range being read keep their earlier contents.
		din.readFully(buffer, offset, length);
		return buffer;
	}

	static Date readDate(DataInput din) throws IOException {
		return new Date(readLong(din));
	}

	/**
	 * A date goes out as the eight-byte long from getTime(), which readDate turns back into a
	 * Date.
	 */
	static void writeDate(DataOutput out, Date date) throws IOException {
		writeLong(out, date.getTime());
	}

}
