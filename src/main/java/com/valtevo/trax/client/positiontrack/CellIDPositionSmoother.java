/*
 * Filters cell-id position fixes before passing them to one listener, and holds back a fix that
 * implies an implausible jump from the last accepted one. A fix is forwarded at once if it is the
 * first, changes the coordinate system, passes the speed check, or arrives while another fix is
 * waiting. Otherwise it becomes the waiting fix and is looked at again 60 seconds later on the
 * SingleCPUThread. waitingPU and lastAcceptedPU are shared by newPositionFix and that delayed
 * task. setListener must be called before the first fix, because acceptPU forwards to the listener
 * directly.
 */
package com.valtevo.trax.client.positiontrack;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.io.logging.TraXLog;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

public class CellIDPositionSmoother implements PositionListener {

	private static final int MY_LOG_LEVEL = 2;
	private PositionUpdate waitingPU;
	private PositionUpdate lastAcceptedPU;
	private PositionListener listener;
	private CoordinateReferenceSystem sys;
	private SingleCPUThread singleCPUThread;

	public CellIDPositionSmoother(SingleCPUThread singleCPUThread) {
		this.singleCPUThread = singleCPUThread;
		
	}

	public void newPositionFix(PositionUpdate pu) {
		boolean firstPU = lastAcceptedPU == null;
		boolean coordSystemChange = !(!firstPU && pu.getCoordinateReferenceSystemId() == lastAcceptedPU
				.getCoordinateReferenceSystemId());
		boolean alreadyDelayed = !(waitingPU == null);

		// A fix that arrives while another one waits is accepted, and acceptPU clears waitingPU,
		// so the held fix is ignored when its timer fires.
		if(firstPU || alreadyDelayed || coordSystemChange) {
			acceptPU(pu);
			return;
		}
		
		if (checkVelocity(pu)) {
			acceptPU(pu);
		} else {
			delayPU(pu);
		}
	}

	private boolean checkVelocity(PositionUpdate newPu) {
		setValidCoordinateSystem(newPu);
		double dS = sys.getDistance(newPu.getPosition(), lastAcceptedPU.getPosition());
		if (TraXLog.isLoggable(MY_LOG_LEVEL)) {
			TraXLog.log(MY_LOG_LEVEL, "[CellIDPositionSmoother] Jump distance " + dS);
		}
		// Example: a distance of 500 over 10000 ms gives 50, which fails the 41 limit, so the fix
		// is delayed; a distance of 3000 over 60000 ms also gives 50, which is under the 83 limit
		// for jumps over 2000, so the fix is accepted.
		if (dS < 100.0) {
			// always accept short jumps
			return true;
		}
		double velocity = getVelocity(lastAcceptedPU, newPu);
		if (dS > 2000.0) {
			// allow higher velocities when the jump is far
			return velocity < 83.0;
		} else {
			return velocity < 41.0;
		}
	}

	private void delayPU(final PositionUpdate pu) {
		if (TraXLog.isLoggable(MY_LOG_LEVEL)) {
			TraXLog.log(MY_LOG_LEVEL, "[CellIDPositionSmoother] Delaying position fix " + pu);
		}
		waitingPU = pu;
		singleCPUThread.executeLater(new Runnable() {
			private PositionUpdate delayedPU = pu;

			public void run() {
				processDelayedPU(delayedPU);
			}
		}, 60000);
	}

	private void processDelayedPU(PositionUpdate delayedPU) {
		// This is an identity check: the held fix is accepted only if no other fix has been
		// accepted or delayed since.
		if (waitingPU == delayedPU) {
			if (TraXLog.isLoggable(MY_LOG_LEVEL)) {
				TraXLog.log(MY_LOG_LEVEL, "[CellIDPositionSmoother] Accepting delayed position fix " + delayedPU);
			}
			acceptPU(delayedPU);
		} else {
			if (TraXLog.isLoggable(MY_LOG_LEVEL)) {
				TraXLog.log(MY_LOG_LEVEL, "[CellIDPositionSmoother] Ignoring delayed position fix " + delayedPU);
			}
		}
	}

	private double getVelocity(PositionUpdate lastPU, PositionUpdate newPu) {
		setValidCoordinateSystem(newPu);
		double dS = sys.getDistance(newPu.getPosition(), lastPU.getPosition());
		double dT = newPu.getTime().getTime() - lastPU.getTime().getTime();
		// dT is in ms, so the speed in m/s is dS / (dT / 1000).
		double v = dS / (dT / 1000);
		if (TraXLog.isLoggable(MY_LOG_LEVEL)) {
			TraXLog.log(MY_LOG_LEVEL, "[CellIDPositionSmoother] Jump time " + dT);
			TraXLog.log(MY_LOG_LEVEL, "[CellIDPositionSmoother] Jump velocity " + v);
		}
		return v;
	}

	private void setValidCoordinateSystem(PositionUpdate newPu) {
		// The system is looked up only when the id differs, and it is reused across calls.
		if (sys == null || sys.getId() != newPu.getCoordinateReferenceSystemId()) {
			sys = CoordinateReferenceSystem.getInstanceById(newPu.getCoordinateReferenceSystemId());
		}
	}

	private void acceptPU(PositionUpdate pu) {
		if (TraXLog.isLoggable(MY_LOG_LEVEL)) {
			TraXLog.log(MY_LOG_LEVEL, "[CellIDPositionSmoother] Accepting position fix " + pu);
		}
		lastAcceptedPU = pu;
		// cancel waiting PU
		waitingPU = null;
		// forward pu
		listener.newPositionFix(pu);
	}

	public PositionListener getListener() {
		return listener;
	}

	public void setListener(PositionListener listener) {
		this.listener = listener;
	}
}
