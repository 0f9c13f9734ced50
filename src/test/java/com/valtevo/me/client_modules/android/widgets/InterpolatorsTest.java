/*
 * Checks three interpolators by their value at chosen times: a hyperbolic snap, a fling with
 * linearly falling speed, and a power ease-out. Each is clamped to its start and end values
 * outside its span.
 */
package com.valtevo.me.client_modules.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The curves that drive flips, snap-backs, flings and row animations.
 */
public class InterpolatorsTest {

	@Test
	public void hyperbelStartsFastEndsOnTargetAndClampsOutsideItsSpan() {
		// Runs from -120 to 0 between time 1000 and 2000; before 1000 it holds the start value.
		Interpolators.Interpolator snap = new Interpolators.HyperbelInterpolator(-120, 0, 1000, 2000);
		assertEquals(-120, snap.getValue(0), 0.001);
		assertEquals(-120, snap.getValue(1000), 0.001);
		assertEquals(0, snap.getValue(2000), 0.001);
		assertEquals(0, snap.getValue(5000), 0.001);
		assertEquals(2000, snap.getEndX());
		assertEquals(0, snap.getEndY(), 0.001);
		// Decelerating: more than half the way is done at half the time, and it never overshoots.
		float half = snap.getValue(1500);
		assertTrue(half > -60 && half < 0);
		float last = -120;
		for (long t = 1000; t <= 2000; t += 50) {
			assertTrue(snap.getValue(t) >= last);
			last = snap.getValue(t);
		}
	}

	@Test
	public void attenuationRunsOnWithFallingSpeedAndStopsAtTheEnd() {
		// 3 px per time unit, stopping after 100 units: v*T/2 = 150 px.
		Interpolators.Interpolator fling = new Interpolators.AttenuationInterpolator(10, 0, 100, 3.0);
		assertEquals(10, fling.getValue(0), 0.001);
		assertEquals(160, fling.getEndY(), 0.001);
		assertEquals(160, fling.getValue(100), 0.001);
		assertEquals(160, fling.getValue(500), 0.001);
		// First half covers three quarters of the way.
		assertEquals(10 + 112.5, fling.getValue(50), 0.001);
		// A negative speed runs the other way.
		assertEquals(-140, new Interpolators.AttenuationInterpolator(10, 0, 100, -3.0).getEndY(), 0.001);
	}

	@Test
	public void powerEasesOut() {
		// Exponent 2, from 80 to 280 between time 0 and 100; before 0 it stays at 80.
		Interpolators.Interpolator grow = new Interpolators.PowerInterpolator(2.0, 80, 280, 0, 100);
		assertEquals(80, grow.getValue(-5), 0.001);
		// 1 - (1 - 0.5)^2 = 0.75 of the way.
		assertEquals(230, grow.getValue(50), 0.001);
		assertEquals(280, grow.getValue(100), 0.001);
	}
}
