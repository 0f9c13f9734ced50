/*
 * Pairs a data input and output stream with a PBSerialisor built over the same two streams.
 * ICoreSerialisable objects can then write primitive fields and wire-coded events through one
 * handle. The static helpers wrap byte arrays: one serializes an object into a new array, and the
 * other prepares a reader over existing bytes.
 */
package com.valtevo.me.client_modules.shared.content_core;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The streams the content core stores to and loads from, with the event wire codec on them.
 */
public class CoreSerialisor {

	private final DataInputStream in;
	private final DataOutputStream out;
	private final PBSerialisor pbSerialisor;

	/** either stream may be null when only the other direction is used */
	public CoreSerialisor(DataInputStream in, DataOutputStream out) {
		this.in = in;
		this.out = out;
		this.pbSerialisor = new PBSerialisor(in, out);
	}

	public DataInputStream getIn() {
		return this.in;
	}

	public DataOutputStream getOut() {
		return this.out;
	}

	public PBSerialisor getPBSerialisor() {
		return this.pbSerialisor;
	}

	public static byte[] serializableAsBytes(ICoreSerialisable toWrite) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		toWrite.serialize(new CoreSerialisor(null, out));
		// Flushing before toByteArray moves any bytes still held in the DataOutputStream into the
		// array.
		out.flush();
		return bytes.toByteArray();
	}

	public static CoreSerialisor getByteArraySerialisor(byte[] toRead) {
		return new CoreSerialisor(new DataInputStream(new ByteArrayInputStream(toRead)), null);
	}
}
