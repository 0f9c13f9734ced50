/*
 * Abstract factory and lookup point for the content core. Subclasses build arrays and empty
 * instances of their own concrete channel and result types. Empty instances are chosen by a stored
 * type short, and the storage adapter deserializes into them. Each filled result is then reported
 * back through emptyCoreResultFilled. Channels are found by subscription ID, and results are
 * gathered by event ID.
 */
package com.valtevo.me.client_modules.shared.content_core;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the channels and builds the instances the storage adapter loads into.
 */
public abstract class AContentController {

	public abstract CoreChannel[] buildChannelArray(int length);

	/** an empty channel of the given stored type, to deserialize into */
	public abstract CoreChannel buildEmptyChannel(short type);

	public abstract CoreResult[] buildResultArray(int length);

	/** an empty result of the given stored type, to deserialize into */
	public abstract CoreResult buildNewEmptyCoreResult(short type);

	/** called for each result the storage adapter loaded */
	public abstract void emptyCoreResultFilled(CoreResult filled);

	/** the channel with the given subscription ID, or null */
	public abstract CoreChannel getChannelToId(long id);

	/**
	 * Variant for callers holding a boxed Long; a null key gives null without calling
	 * getChannelToId.
	 */
	public CoreChannel getChannelToIDobject(Long id) {
		return (id == null) ? null : getChannelToId(id.longValue());
	}

	/** adds to collector all results whose event ID is a key of ids */
	public abstract void getResultsWithIds(Hashtable ids, Vector collector);
}
