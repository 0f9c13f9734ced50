/*
 * An LruQueue that stores itself through ClientSerialisor. serialize writes the limit and entries,
 * then an empty trailing block; deserialize reads them back and skips any trailing bytes. Entries
 * are rebuilt by the factory given here.
 */
package com.valtevo.trax.client.lruqueue;

import com.valtevo.trax.client.io.ClientSerialisable;
import com.valtevo.trax.client.io.ClientSerialisor;
import com.valtevo.trax.client.io.SerialisableIntegerFactory;

import java.io.IOException;

/**
 * An LruQueue of ClientSerialisable keys that can be stored and read back; the factory makes the
 * blank keys to read into.
 */
public class SerialisableLruQueue extends LruQueue implements ClientSerialisable {

	/**
	 * Size limit of a queue made without one (LruQueue needs a limit above 0).
	 */
	public static final int DEFAULT_MAX_SIZE = 100;

	private final SerialisableIntegerFactory factory;

	public SerialisableLruQueue(SerialisableIntegerFactory factory) {
		this(DEFAULT_MAX_SIZE, factory);
	}

	/**
	 * The limit is passed to LruQueue; a later deserialize replaces it with the stored one.
	 */
	public SerialisableLruQueue(int maxSize, SerialisableIntegerFactory factory) {
		super(maxSize);
		this.factory = factory;
	}

	public SerialisableIntegerFactory getFactory() {
		return factory;
	}

	public void serialize(ClientSerialisor s) throws IOException {
		s.writeSerialisableLruQueue(this);
		s.getSerialisor().writeZeroShortLenBytesForNewerVersion();
	}

	public void deserialize(ClientSerialisor s) throws IOException {
		s.readSerialisableLruQueue(this);
		// Skipped only after the entries, mirroring the zero-length block that serialize writes
		// last.
		s.getSerialisor().skipShortLenBytesOfNewerVersion();
	}

	public void v1SkipAware() {
	}
}
