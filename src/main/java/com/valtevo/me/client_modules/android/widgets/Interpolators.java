/*
 * Time-based value curves behind one Interpolator interface: callers sample getValue with the
 * current time and stop once the time passes getEndX, then use getEndY. The two span interpolators
 * share clamping and normalisation and differ only in their 0..1 curve. The attenuation
 * interpolator instead integrates a speed that falls linearly to zero.
 */
package com.valtevo.me.client_modules.android.widgets;

/**
 * Curves that move a value from a start to an end over a span of time. X is a time (the callers
 * use System.nanoTime()), Y the value. Before the start time they give the start value, after the
 * end time the end value.
 */
public final class Interpolators {

	/**
	 * Private, so the class cannot be instantiated from outside and serves only as a holder for
	 * the nested types.
	 */
	private Interpolators() {
	}

	public static interface Interpolator {
		public float getValue(long x);

		public long getEndX();

		public float getEndY();
	}

	/**
	 * The shared part: clamps the time to the span and maps it to 0..1.
	 */
	private static abstract class ASpanInterpolator implements Interpolator {
		protected final float startY;
		protected final float endY;
		protected final long startX;
		protected final long endX;

		ASpanInterpolator(float startY, float endY, long startX, long endX) {
			this.startY = startY;
			this.endY = endY;
			this.startX = startX;
			this.endX = endX;
		}

		@Override
		public float getValue(long x) {
			// Checking the end first means that a zero-length span, where startX equals endX,
			// returns endY and never reaches the division below.
			if (x >= endX) {
				return endY;
			}
			if (x <= startX) {
				return startY;
			}
			// t is the elapsed share of the span; for example, 100 ms into a 250 ms span gives
			// 0.4.
			double t = (x - startX) / (double) (endX - startX);
			return (float) (startY + (endY - startY) * curve(t));
		}

		/**
		 * Maps 0..1 to 0..1, with curve(0) = 0 and curve(1) = 1.
		 */
		protected abstract double curve(double t);

		@Override
		public long getEndX() {
			return endX;
		}

		@Override
		public float getEndY() {
			return endY;
		}
	}

	/**
	 * Starts fast and slows down along a hyperbola, reaching the end value at the end time.
	 */
	public static class HyperbelInterpolator extends ASpanInterpolator {
		/** The smaller, the steeper the start. */
		private static final double SHAPE = 0.25;

		public HyperbelInterpolator(float startY, float endY, long startX, long endX) {
			super(startY, endY, startX, endX);
		}

		@Override
		protected double curve(double t) {
			// curve(0) is 0 and curve(1) is 1.25 / 1.25 = 1. For example, t = 0.25 gives 1.25 *
			// 0.25 / 0.5 = 0.625, so a quarter of the time covers most of the way.
			return (1 + SHAPE) * t / (SHAPE + t);
		}
	}

	/**
	 * Eases out with the given power: 1 - (1 - t)^power.
	 */
	public static class PowerInterpolator extends ASpanInterpolator {
		private final double power;

		public PowerInterpolator(double power, double startY, double endY, long startX, long endX) {
			super((float) startY, (float) endY, startX, endX);
			this.power = power;
		}

		@Override
		protected double curve(double t) {
			// For example, power 2 at t = 0.5 gives 1 - 0.25 = 0.75, and power 1 is a straight
			// line.
			return 1 - Math.pow(1 - t, power);
		}
	}

	/**
	 * A movement that starts with the given speed (value units per time unit) and is slowed down
	 * evenly until it stops at the end time, like a flung list coming to rest.
	 */
	public static class AttenuationInterpolator implements Interpolator {
		private final float startY;
		private final long startX;
		private final long endX;
		private final double startSpeed;

		public AttenuationInterpolator(float startY, long startX, long endX, double startSpeed) {
			this.startY = startY;
			this.startX = startX;
			this.endX = endX;
			this.startSpeed = startSpeed;
		}

		@Override
		public float getValue(long x) {
			long duration = endX - startX;
			// A zero or negative span means no movement; this also keeps the division below from
			// dividing by zero.
			if (duration <= 0) {
				return startY;
			}
			// passed is clamped to 0..duration, so the value stays at startY before the start and
			// at the final position after the end.
			long passed = Math.max(0, Math.min(x - startX, duration));
			// The speed falls linearly from startSpeed to 0, so the distance is v*t - v*t^2/(2T).
			return (float) (startY + startSpeed * passed - startSpeed * passed * (double) passed / (2.0 * duration));
		}

		@Override
		public long getEndX() {
			return endX;
		}

		@Override
		public float getEndY() {
			// Evaluates the curve at endX. For example, speed 2 over 10 time units from 0 ends at
			// 2 * 10 - 2 * 10 * 10 / 20 = 10, half the distance of an unbraked move.
			return getValue(endX);
		}
	}
}
