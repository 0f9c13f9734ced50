/*
 * Drives the shared animation clock in real time. Two counters register at 25 ms and 300 ms
 * periods, the clock runs for 700 ms, and their step counts are checked with slack for a slow
 * machine. Afterwards the test checks that an animatable taken off stops being stepped, and that
 * after end every animatable stops.
 */
package com.valtevo.me.client_modules.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * the animation clock: one thread steps each registered animatable at its own
 * periodicity until it is taken off or the clock ends.
 */
public class AnimatorTest {

	static class Counter implements IAnimatable {
		final AtomicInteger steps = new AtomicInteger();

		public void animationStep() {
			steps.incrementAndGet();
		}
	}

	@Test
	public void stepsEachAnimatableAtItsPeriodicityUntilTakenOff() throws InterruptedException {
		Animator animator = Animator.instance();
		Counter fast = new Counter();
		Counter slow = new Counter();
		animator.animateMe(fast, 25);
		animator.animateMe(slow, 300);
		animator.start();
		Thread.sleep(700);
		animator.unanimateMe(fast);
		int fastSteps = fast.steps.get();
		// 25 ms fits 28 times into 700 ms; the bound of 8 leaves room for scheduling delays.
		assertTrue("fast steps: " + fastSteps, fastSteps >= 8);
		assertTrue("slow steps: " + slow.steps.get(), slow.steps.get() >= 1 && slow.steps.get() <= 3);
		Thread.sleep(150);
		assertEquals(fastSteps, fast.steps.get());
		animator.end();
		int slowSteps = slow.steps.get();
		Thread.sleep(400);
		assertEquals(slowSteps, slow.steps.get());
		animator.unanimateMe(slow);
	}
}
