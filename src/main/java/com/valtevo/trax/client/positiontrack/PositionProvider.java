/*
 * The contract every position source implements. GenericPositionProvider keeps the trying,
 * reporting and last-fix state, and subclasses supply the platform work and the efficiency
 * controls.
 */
package com.valtevo.trax.client.positiontrack;

import com.valtevo.trax.shared.positiontrack.PositionUpdate;

/**
 * A source of position fixes (type 0 GPS, 2 network/cell, 3 manual, 4 simulator). It is "trying"
 * while it looks for fixes, "hot" while it has a recent one, and "reporting" while its fixes go
 * to the position listener; the hot listener hears of each fix.
 */
public interface PositionProvider extends PositionProviderEfficiencyControl {

	byte getType();

	boolean isAvailable();

	void startTrying();

	void stopTrying();

	void startReporting();

	void stopReporting();

	/**
	 * @param age the timeout in milliseconds of this provider's type
	 */
	boolean isHot(int age);

	/**
	 * Hands the last fix to the position listener again.
	 */
	void reReportLastFix();

	void setPositionListener(PositionListener listener);

	void setHotListener(PositionProviderHotListener listener);

	/**
	 * @return a task to run every getPeriodicity() milliseconds, or null
	 */
	Runnable getPeriodicTask();

	/**
	 * Milliseconds between runs of the periodic task; the manual provider returns -1 because it
	 * has no task.
	 */
	int getPeriodicity();

	/**
	 * In GenericPositionProvider this is null until the first fix is recorded.
	 */
	PositionUpdate getLastKnownPosition();
}
