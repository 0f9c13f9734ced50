/*
 * Fixed-size ring buffer of preallocated entries holding the time and position of recent touch
 * events. add overwrites the oldest slot and get counts back from the newest. All methods are
 * synchronized on the instance.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.view.MotionEvent;

/**
 * The last few touch positions with their times, newest first, for measuring the speed of a
 * gesture. Android reuses MotionEvent objects, so only copies of the values are kept.
 */
public class MotionEventHistory {

	public static class HistoryMotionEvent {
		/** The event time in milliseconds (MotionEvent.getEventTime()). */
		public long time;
		public float x;
		public float y;
	}

	private final HistoryMotionEvent[] ring;
	/**
	 * Index of the newest entry; -1 while empty, so the first add lands in slot 0.
	 */
	private int newest = -1;
	private int size = 0;

	public MotionEventHistory(int capacity) {
		ring = new HistoryMotionEvent[capacity];
		for (int i = 0; i < capacity; i++) {
			ring[i] = new HistoryMotionEvent();
		}
	}

	/**
	 * Adds the event; the oldest one drops out when the history is full.
	 */
	public synchronized void add(MotionEvent event) {
		// For example, with capacity 4 and newest at 3, the index wraps to slot 0, overwriting the
		// oldest entry.
		newest = (newest + 1) % ring.length;
		HistoryMotionEvent entry = ring[newest];
		entry.time = event.getEventTime();
		entry.x = event.getX();
		entry.y = event.getY();
		size = Math.min(size + 1, ring.length);
	}

	public synchronized int size() {
		return size;
	}

	/**
	 * @param i
	 *            0 is the newest event, size()-1 the oldest.
	 */
	public synchronized HistoryMotionEvent get(int i) {
		if (i < 0 || i >= size) {
			throw new IndexOutOfBoundsException("index " + i + " of " + size);
		}
		// Adding ring.length keeps the index non-negative; for example, capacity 4, newest 1 and i
		// = 3 give (1 - 3 + 4) % 4 = 2.
		return ring[(newest - i + ring.length) % ring.length];
	}

	public synchronized void clear() {
		// The entries stay allocated and are reused by later adds.
		size = 0;
		newest = -1;
	}
}
