/*
 * Receives the fixes a reporting provider hands on, one call per fix.
 */
package com.valtevo.trax.client.positiontrack;

import com.valtevo.trax.shared.positiontrack.PositionUpdate;

/**
 * Receives position fixes.
 */
public interface PositionListener {

	void newPositionFix(PositionUpdate update);
}
