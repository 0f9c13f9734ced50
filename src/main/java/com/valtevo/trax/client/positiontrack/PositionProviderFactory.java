/*
 * The Android and simulator factories always answer canCreateInstance with true and make a new
 * provider on every call.
 */
package com.valtevo.trax.client.positiontrack;

/**
 * Makes the provider of one position source.
 */
public interface PositionProviderFactory {

	/**
	 * @return the provider, or null if none can be made
	 */
	PositionProvider createInstance();

	boolean canCreateInstance();
}
