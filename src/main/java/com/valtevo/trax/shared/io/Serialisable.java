package com.valtevo.trax.shared.io;

import java.io.IOException;

/**
 * An object that writes itself to and reads itself from a Serialisor. Each class level writes its
 * fields followed by a "newer version" trailer (a zero length) that readers skip, so a later
 * version can append fields that older readers pass over.
 */
public interface Serialisable {

	void serialize(Serialisor s) throws IOException;

	void deserialize(Serialisor s) throws IOException;

	/**
	 * Marks a class that writes and skips the newer-version trailers.
	 */
	void v1SkipAware();
}
