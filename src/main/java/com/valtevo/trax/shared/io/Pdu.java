/*
 * Wraps a typed payload, either built through a writing Serialisor or taken from a decoded frame,
 * and packs runs of PDUs into frames and back. encode and decode handle only the per-PDU type and
 * length headers, while writeFrame and readFrame add the int length prefix used on the socket
 * protocol. A PDU made with the public constructor buffers its writes; one from decode holds a
 * fixed payload and has no writer.
 */
package com.valtevo.trax.shared.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A protocol data unit of the TraX protocol: a type byte and a payload written with a
 * Serialisor. A frame is a run of PDUs, each as its type, its payload length (int) and its
 * payload. On the socket protocol (0) frames go with an int length in front; on the HTTP
 * protocol (1) the client POSTs one frame and the answer's body is one frame.
 * <p>
 * The exchange: LOOKUP (user, protocol) to the lookup server, answered by LOOKUP_ANSWER (the
 * tracking addresses: "host:port" for protocol 0, an http URL for protocol 1). At the tracking
 * server: HELLO (user), answered by CHALLENGE (nonce in hex, session id, which protocol 1 sends
 * back as the query parameter "s"); LOGIN (user, hex SHA-1 of user, password and nonce),
 * answered by LOGIN_RESULT (accepted, server overloaded) and, once accepted, the reporting rules
 * (JOBS), dashboard fields (FIELD) and channels (CHANNEL). Then the client sends POSITION and
 * CLIENT_EVENT; the server answers positions with the channel items near them. PING is answered
 * by PONG.
 */
public class Pdu {

	public static final byte LOOKUP = 1;
	public static final byte LOOKUP_ANSWER = 2;
	public static final byte HELLO = 3;
	public static final byte CHALLENGE = 4;
	public static final byte LOGIN = 5;
	public static final byte LOGIN_RESULT = 6;
	public static final byte POSITION = 7;
	public static final byte CLIENT_EVENT = 8;
	public static final byte PING = 9;
	public static final byte PONG = 10;
	/**
	 * A short count, then per rule a kind byte (1 TimeChecker, 2 DistanceChecker, 4 ZoneJob,
	 * 5 GridCellJob) and the rule. Replaces the rules the client had.
	 */
	public static final byte JOBS = 11;
	/**
	 * Channel id (int), type (byte: 0 plain, 1 geographic, then its scope byte), transaction id
	 * (int), the cells the delta covers (short count, ints), the channel's content (int length, -1
	 * for none) and the delta's items (short count, ChannelItems).
	 */
	public static final byte CHANNEL = 12;
	/**
	 * A dashboard field: its id (short) and the Field.
	 */
	public static final byte FIELD = 13;

	/**
	 * Frames above this size are refused as broken.
	 */
	private static final int MAX_FRAME = 4 * 1024 * 1024;

	/**
	 * For a decoded PDU payload is set and buffer and out stay null; for a built PDU it is the
	 * other way round.
	 */
	private final byte type;
	private byte[] payload;
	private ByteArrayOutputStream buffer;
	private Serialisor out;

	/**
	 * A PDU to write: fill its payload through out().
	 */
	public Pdu(byte type) {
		this.type = type;
		buffer = new ByteArrayOutputStream();
		out = new Serialisor(null, new DataOutputStream(buffer));
	}

	private Pdu(byte type, byte[] payload) {
		this.type = type;
		this.payload = payload;
	}

	public byte getType() {
		return type;
	}

	public Serialisor out() {
		return out;
	}

	/**
	 * A Serialisor reading the payload.
	 */
	public Serialisor in() {
		return new Serialisor(new DataInputStream(new ByteArrayInputStream(getPayload())), null);
	}

	private byte[] getPayload() {
		// A built PDU yields a snapshot of what has been written so far, so all writes must finish
		// before encode or in().
		return payload != null ? payload : buffer.toByteArray();
	}

	public static byte[] encode(Pdu[] pdus) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// E.g. one PING with an empty payload encodes as the 5 bytes 09 00 00 00 00.
		for (int i = 0; i < pdus.length; i++) {
			byte[] p = pdus[i].getPayload();
			dos.writeByte(pdus[i].type);
			dos.writeInt(p.length);
			dos.write(p);
		}
		return bos.toByteArray();
	}

	/**
	 * @throws IOException if a PDU runs past the end of the frame
	 */
	public static Pdu[] decode(byte[] frame) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
		Vector v = new Vector();
		// An empty frame decodes to an empty array; a frame that ends inside a header fails in
		// readByte or readInt with an EOFException.
		while (in.available() > 0) {
			byte type = in.readByte();
			int len = in.readInt();
			// Checking the length against the bytes left rejects corrupt lengths before the buffer
			// is allocated.
			if (len < 0 || len > in.available())
				throw new IOException("truncated PDU of type " + type);
			byte[] p = new byte[len];
			in.readFully(p);
			v.addElement(new Pdu(type, p));
		}
		Pdu[] res = new Pdu[v.size()];
		v.copyInto(res);
		return res;
	}

	public static void writeFrame(DataOutputStream out, byte[] frame) throws IOException {
		out.writeInt(frame.length);
		out.write(frame);
		// Flushed so a buffered stream passes the frame on now; the PING frame above goes out as
		// 00 00 00 05 followed by its 5 bytes.
		out.flush();
	}

	public static byte[] readFrame(DataInputStream in) throws IOException {
		int len = in.readInt();
		// Caps the allocation at MAX_FRAME before the length read from the stream is used.
		if (len < 0 || len > MAX_FRAME)
			throw new IOException("bad frame length " + len);
		byte[] frame = new byte[len];
		in.readFully(frame);
		return frame;
	}
}
