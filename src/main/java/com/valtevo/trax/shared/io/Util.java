/*
 * Reads and writes big-endian primitives and length-prefixed UTF-8 strings on
 * DataInput/DataOutput, plus two string helpers for URLs and ASCII-only text. Each string writer
 * encodes once with toBytes, writes the length prefix, then the bytes. Each reader reads the
 * prefix and hands it to toString, which turns a negative length into null. A string must be read
 * back with the reader of the same prefix width, short or int, or the data after it is misaligned.
 */
package com.valtevo.trax.shared.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;

/**
 * Stream helpers. The primitives go through PlatformDependentIO and so are big-endian, byte for
 * byte as DataInputStream/DataOutputStream, which callers mix on one stream. Strings travel as
 * UTF-8 bytes after a short or int length; a null string is written with length -1 and read back
 * as null.
 */
public class Util {

	public static int readInt(DataInput in) throws IOException {
		return PlatformDependentIO.readInt(in);
	}

	public static long readLong(DataInput in) throws IOException {
		return PlatformDependentIO.readLong(in);
	}

	public static short readShort(DataInput in) throws IOException {
		return PlatformDependentIO.readShort(in);
	}

	public static byte readByte(DataInput in) throws IOException {
		return PlatformDependentIO.readByte(in);
	}

	public static boolean readBoolean(DataInput in) throws IOException {
		return PlatformDependentIO.readBoolean(in);
	}

	public static double readDouble(DataInput in) throws IOException {
		return PlatformDependentIO.readDouble(in);
	}

	public static void writeInt(DataOutput out, int v) throws IOException {
		PlatformDependentIO.writeInt(out, v);
	}

	public static void writeLong(DataOutput out, long v) throws IOException {
		PlatformDependentIO.writeLong(out, v);
	}

	public static void writeShort(DataOutput out, short v) throws IOException {
		PlatformDependentIO.writeShort(out, v);
	}

	public static void writeByte(DataOutput out, byte v) throws IOException {
		PlatformDependentIO.writeByte(out, v);
	}

	public static void writeBoolean(DataOutput out, boolean v) throws IOException {
		PlatformDependentIO.writeBoolean(out, v);
	}

	public static void writeDouble(DataOutput out, double v) throws IOException {
		PlatformDependentIO.writeDouble(out, v);
	}

	/**
	 * readShort is signed, so any prefix from -32768 to -1 yields null, and the longest string is
	 * 32767 bytes.
	 */
	public static String readShortLenString(DataInput in) throws IOException {
		return toString(in, readShort(in));
	}

	public static String readIntLenString(DataInput in) throws IOException {
		return toString(in, readInt(in));
	}

	public static void writeShortLenString(DataOutput out, String s) throws IOException {
		byte[] b = toBytes(s);
		// The check comes before anything is written, so a rejected string leaves the stream
		// untouched. The limit counts UTF-8 bytes, not chars, so "é" takes two.
		if (b != null && b.length > Short.MAX_VALUE)
			throw new IOException("string too long for a short length: " + b.length);
		writeShort(out, (short) (b == null ? -1 : b.length));
		if (b != null)
			out.write(b);
	}

	public static void writeIntLenString(DataOutput out, String s) throws IOException {
		byte[] b = toBytes(s);
		writeInt(out, b == null ? -1 : b.length);
		if (b != null)
			out.write(b);
	}

	private static byte[] toBytes(String s) throws UnsupportedEncodingException {
		return s == null ? null : s.getBytes("UTF-8");
	}

	/**
	 * A length of 0 gives an empty string, not null. readFully blocks until all len bytes arrive
	 * and throws EOFException if the stream ends first.
	 */
	private static String toString(DataInput in, int len) throws IOException {
		if (len < 0)
			return null;
		byte[] b = new byte[len];
		in.readFully(b);
		return new String(b, "UTF-8");
	}

	/**
	 * Encodes s for a URL query value (UTF-8, space as '+').
	 */
	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Drops accents and every character that is not ASCII.
	 */
	public static String reduceToAscii(String s) {
		// NFD splits an accented letter into its base letter and a combining mark above 127, so
		// the loop keeps only the base: "café" becomes "cafe". Letters with no decomposition, such
		// as "ß", vanish entirely.
		String d = Normalizer.normalize(s, Normalizer.Form.NFD);
		StringBuffer sb = new StringBuffer(d.length());
		for (int i = 0; i < d.length(); i++) {
			char c = d.charAt(i);
			if (c < 128)
				sb.append(c);
		}
		return sb.toString();
	}
}
