/*
 * Driven by its periodic task, which calls step on every 100 ms tick while trying; step acts only
 * once the step time has passed. The walk starts at a random point and moves an equal share of the
 * way toward each target. After landing it rests, then picks the next target. The base class gets
 * no executor, so fixes are delivered on the ticking thread.
 */
package com.valtevo.trax.client.positiontrack.simulator;

import com.valtevo.trax.client.positiontrack.GenericPositionProvider;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.PositionUpdateFieldManager;
import com.valtevo.trax.shared.shape.Coord;

import java.util.Date;
import java.util.Random;

/**
 * Simulated movement (source type 4): walks from a random point of the box to random waypoints in
 * it, in a given number of steps each, and rests at each waypoint for a random time. While trying
 * it gives a fix every step time, also while resting. Its periodic task is the clock.
 */
public class RandomWaypointPositionProvider extends GenericPositionProvider {

	/**
	 * The clock's period in milliseconds; a step happens on the first tick after its time.
	 */
	private static final int TICK_MILLIS = 100;

	private final Random random = new Random();
	private final RandomWaypointConfigurator config = new RandomWaypointConfigurator();
	/**
	 * Volatile because the periodic task reads it on its own thread, while start and stop set it
	 * under the base class lock.
	 */
	private volatile boolean trying;
	private Coord position;
	private Coord target;
	private int stepsLeft;
	private long nextStepAt;
	private long restUntil;

	public RandomWaypointPositionProvider() {
		super(null);
	}

	public synchronized void updateConfiguration(double minLat, double maxLat, double minLng, double maxLng,
			int steps, int millisPerStep, int minSleepMillis, int maxSleepMillis) {
		config.configure(minLat, maxLat, minLng, maxLng, steps, millisPerStep, minSleepMillis, maxSleepMillis);
		// Clearing the position makes the next step jump to a fresh random point in the new box.
		position = null;
	}

	protected void doStartTrying() {
		trying = true;
	}

	protected void doStopTrying() {
		trying = false;
	}

	protected boolean doIsHot(int age) {
		PositionUpdate last = getLastKnownPosition();
		// Example: with age 5000, a fix from 3000 ms ago counts as hot and one from 6000 ms ago
		// does not.
		return last != null && System.currentTimeMillis() - last.getTime().getTime() <= age;
	}

	public boolean isAvailable() {
		return true;
	}

	public byte getType() {
		return 4;
	}

	public Runnable getPeriodicTask() {
		return new Runnable() {
			public void run() {
				if (trying)
					step(System.currentTimeMillis());
			}
		};
	}

	public int getPeriodicity() {
		return TICK_MILLIS;
	}

	private synchronized void step(long now) {
		// Steps wait for the next 100 ms tick: with 250 ms per step they fall at 0, 300 and 600
		// ms.
		if (now < nextStepAt)
			return;
		nextStepAt = now + config.getSl();
		if (position == null) {
			position = randomPoint();
			// With zero steps left and restUntil still 0, the next step picks a target straight
			// away.
			stepsLeft = 0;
		} else if (now >= restUntil) {
			if (stepsLeft == 0) {
				target = randomPoint();
				stepsLeft = Math.max(1, config.getSteps());
			}
			// Moves 1/stepsLeft of the remaining way, so the last move lands exactly on the
			// target. From (0,0) to (8,4) in 4 steps this gives (2,1), (4,2), (6,3), (8,4).
			position = new Coord(position.getX() + (target.getX() - position.getX()) / stepsLeft,
					position.getY() + (target.getY() - position.getY()) / stepsLeft, 0);
			stepsLeft--;
			if (stepsLeft == 0) {
				int span = Math.max(0, config.getMaxSleepMillis() - config.getMinSleepMillis());
				// nextInt needs a positive bound, hence the span check. Example: min 1000 and max
				// 3000 give a rest of 1000 to 2999 ms, and a max below min rests exactly min.
				restUntil = now + config.getMinSleepMillis() + (span == 0 ? 0 : random.nextInt(span));
			}
		}
		// A fix is made on every due tick, including while resting at an unchanged position.
		PositionUpdate pu = new PositionUpdate();
		pu.setPosition(new Coord(position));
		pu.setTime(new Date(now));
		pu.setCoordinateReferenceSystemId((byte) 1);
		pu.setPositioningMethod((byte) 4);
		PositionUpdateFieldManager.setConfidenceMeters(pu, 10);
		newPositionFix(pu);
	}

	private Coord randomPoint() {
		return new Coord(config.getMinLat() + random.nextDouble() * (config.getMaxLat() - config.getMinLat()),
				config.getMinLng() + random.nextDouble() * (config.getMaxLng() - config.getMinLng()), 0);
	}

	public void sleep(int minDistance, long minTime) {
	}

	public void wakeup() {
	}

	public boolean isSleeping() {
		return false;
	}
}
