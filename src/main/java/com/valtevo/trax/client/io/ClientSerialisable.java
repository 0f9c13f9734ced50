/*
 * Objects stored through ClientSerialisor: deserialize must read exactly what serialize wrote, in
 * the same order.
 */
package com.valtevo.trax.client.io;

import java.io.IOException;

/**
 * A client-side object that writes itself to and reads itself from a ClientSerialisor.
 */
public interface ClientSerialisable {

	void serialize(ClientSerialisor s) throws IOException;

	void deserialize(ClientSerialisor s) throws IOException;

	void v1SkipAware();
}
