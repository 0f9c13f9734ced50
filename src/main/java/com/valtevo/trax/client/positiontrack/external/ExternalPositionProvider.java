/*
 * Turns each manually chosen latitude and longitude into a fix and feeds it through the base class
 * on the given thread. There is no platform source to start or stop and no periodic work. The
 * provider is hot once any position has been set, however old it is.
 */
package com.valtevo.trax.client.positiontrack.external;

import com.valtevo.trax.client.positiontrack.GenericPositionProvider;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.PositionUpdateFieldManager;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.util.Date;

/**
 * The manual position (source type 3) that the user picks: hot once a position is set, and each
 * new position is a fix.
 */
public class ExternalPositionProvider extends GenericPositionProvider {

	public ExternalPositionProvider(SingleCPUThread thread) {
		super(thread);
	}

	/**
	 * @param radius the confidence in metres
	 */
	public void setManualWGS84Position(double lat, double lng, float radius) {
		PositionUpdate pu = new PositionUpdate();
		pu.setPosition(new Coord(lat, lng, 0));
		pu.setTime(new Date());
		pu.setCoordinateReferenceSystemId((byte) 1);
		// Positioning method 3 matches getType, the manual source.
		pu.setPositioningMethod((byte) 3);
		// The radius is truncated to whole metres, so 12.9 gives 12.
		PositionUpdateFieldManager.setConfidenceMeters(pu, (int) radius);
		newPositionFix(pu);
	}

	protected void doStartTrying() {
	}

	protected void doStopTrying() {
	}

	protected boolean doIsHot(int age) {
		// Ignores age, unlike the simulator's check.
		return getLastKnownPosition() != null;
	}

	public boolean isAvailable() {
		return true;
	}

	public byte getType() {
		return 3;
	}

	public Runnable getPeriodicTask() {
		return null;
	}

	public int getPeriodicity() {
		// -1 together with a null task means there is no periodic work.
		return -1;
	}

	public void sleep(int minDistance, long minTime) {
	}

	public void wakeup() {
	}

	public boolean isSleeping() {
		return false;
	}
}
