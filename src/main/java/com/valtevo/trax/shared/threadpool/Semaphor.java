/*
 * One-slot signal guarded by the object's monitor: notifyAllS sets a flag and wakes the waiters,
 * and waitS consumes the flag.
 */
package com.valtevo.trax.shared.threadpool;

/**
 * A wake-up signal that is not lost: notifyAllS wakes every waiter, and when nobody waits, the
 * next waitS returns at once.
 */
public class Semaphor {

	private boolean signalled;

	public synchronized void waitS() throws InterruptedException {
		if (!signalled)
			wait();
		signalled = false;
	}

	/**
	 * Returns after millis even without a signal and clears the flag either way, so the caller
	 * can't tell a signal from a timeout.
	 */
	public synchronized void waitS(long millis) throws InterruptedException {
		if (!signalled)
			wait(millis);
		signalled = false;
	}

	public synchronized void notifyAllS() {
		signalled = true;
		notifyAll();
	}
}
