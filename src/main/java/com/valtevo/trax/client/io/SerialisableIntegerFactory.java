/*
 * Each call returns a new, blank SerialisableInteger for readSerialisableLruQueue to fill.
 */
package com.valtevo.trax.client.io;

/**
 * Makes the blank SerialisableIntegers that a stored queue is read into.
 */
public class SerialisableIntegerFactory {

	public ClientSerialisable createInstance() {
		return new SerialisableInteger();
	}
}
