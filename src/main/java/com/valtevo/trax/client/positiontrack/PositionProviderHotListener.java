/*
 * Called by GenericPositionProvider for every recorded fix, before the position listener.
 */
package com.valtevo.trax.client.positiontrack;

/**
 * Hears that a provider has a fresh fix.
 */
public interface PositionProviderHotListener {

	void positionProviderIsHot(PositionProvider p);
}
