/*
 * Contract for content objects that write themselves to a CoreSerialisor and read back from one,
 * field by field in the same order.
 */
package com.valtevo.me.client_modules.shared.content_core;

import java.io.IOException;

/**
 * An object of the content core that is stored through a {@link CoreSerialisor}.
 */
public interface ICoreSerialisable {

	public void serialize(CoreSerialisor s) throws IOException;

	public void deserialize(CoreSerialisor s) throws IOException;
}
