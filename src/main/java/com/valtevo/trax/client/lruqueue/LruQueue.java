/*
 * Keeps objects in a Hashtable for lookup and in a doubly linked list ordered from newest at the
 * head to oldest at the tail, and each entry carries an expiry minute and a store time in
 * milliseconds. add pushes onto the head, but once the map holds maxSize entries it first drops
 * the tail entry. contains and getStoreTime delete an entry whose expiry minute has passed when
 * they look it up. getItems and setContent copy the whole list out and back in oldest first.
 */
package com.valtevo.trax.client.lruqueue;

import java.util.Hashtable;

public class LruQueue {

	private Entry head = null;
	private Entry tail = null;
	private Hashtable map = new Hashtable();
	private int maxSize;

	public LruQueue() {
	}

	public LruQueue(int maxSize) {
		this();
		this.maxSize = maxSize;
	}

	private int getCurrentTimeStampMinutes() {
		return systemMillisToMinutes(System.currentTimeMillis());
	}

	private int systemMillisToMinutes(long systemMillis) {
		// Whole minutes since the epoch, truncated, so 119999 ms gives 1; expiry is compared in
		// these minutes.
		return (int) (systemMillis / 60000L);
	}
	
	public Object add(Object obj, int timeToLiveMinutes) {
		return add(obj, timeToLiveMinutes, System.currentTimeMillis());
	}
	
	private Object add(Object obj, int timeToLiveMinutes, long storeTime) {
		// The expiry is computed from the caller's store time before a re-add swaps in the
		// original storeTime below, so a re-added object keeps its first store time but gets a
		// fresh time to live; e.g. stored at 120000 ms with 5 minutes gives validUntil 7.
		int validUntil = systemMillisToMinutes(storeTime) + timeToLiveMinutes;
		// make place
		Object removed = null;
		// The Entry that the map held for the evicted object is what add returns; otherwise add
		// returns null.
		if (map.size() >= maxSize) {
			removed = remove(tail.obj, tail);
		}

		// contains deletes the old entry if it has expired, and in that case its store time is not
		// carried over.
		if (contains(obj)) {
			Entry original = (Entry) map.get(obj);
			storeTime = original.storeTime;
			this.remove(obj, original);
		}

		Entry e = new Entry();
		synchronized (map) {
			map.put(obj, e);
			e.storeTime = storeTime;
			e.validUntil = validUntil;
			e.obj = obj;
			if (head == null) {
				head = e;
				tail = e;
				e.before = null;
				e.after = null;
			} else {
				e.after = head;
				head = e;
				e.after.before = e;
			}
		}
		return removed;
	}

	public void remove(Object key) {
		Entry e = (Entry) map.get(key);
		if (e != null) {
			remove(key, e);
		}
	}

	public boolean contains(Object obj) {
		return contains(obj, getCurrentTimeStampMinutes());
	}

	protected boolean contains(Object obj, int timestamp) {
		boolean valid;
		Entry e = (Entry) map.get(obj);

		if (e == null) {
			valid = false;
		} else {
			int now = timestamp;
			// An entry stays valid through its expiry minute: with validUntil 7 it is found at
			// minute 7 and removed at minute 8.
			if (e.validUntil < now) {
				remove(obj, e);
				valid = false;
			} else {
				valid = true;
			}
		}
		return valid;
	}
	
	public long getStoreTime(Object obj) {
		long storeTime;
		Entry e = (Entry) map.get(obj);

		if (e == null) {
			// -1 stands both for an unknown object and for an expired one.
			storeTime = -1;
		} else {
			int now = getCurrentTimeStampMinutes();
			if (e.validUntil < now) {
				remove(obj, e);
				storeTime = -1;
			} else {
				storeTime = e.storeTime;
			}
		}
		return storeTime;
	}

	private Object remove(Object obj, Entry e) {
		synchronized (map) {
			Object ret = map.remove(obj);
			if (e.before == null) {
				head = e.after;
				if (e.after != null) {
					e.after.before = null;
				}
			} else {
				e.before.after = e.after;
				if (e.after != null) {
					e.after.before = e.before;
				} else {
					// this is a lru operation, e.after==null
					tail = e.before;
				}
			}
			return ret;
		}
	}

	public String toString() {
		String s = "";
		Entry e = head;
		while (e != null) {
			s += e + "\n";
			e = e.after;
		}
		return s;
	}

	public Entry[] getItems() {
		synchronized (map) {
			Entry[] items = new Entry[size()];
			if (items.length == 0) {
				return items;
			}
			int i = 0;
			Entry e = tail;
			// Walks from tail to head, so items[0] is the oldest entry and the last item is the
			// newest.
			do {
				items[i] = e;
				i++;
				e = e.before;
			} while (e != null);
			return items;
		}
	}

	public int size() {
		return map.size();
	}

	public void setContent(Entry[] newData) {
		synchronized (map) {
			map.clear();
			head = null;
			tail = null;
			// Items come oldest first as getItems gives them, and each add pushes onto the head,
			// so the reloaded list keeps its order; passing storeTime keeps each original store
			// time.
			for (int i = 0; i < newData.length; i++) {
				// add takes a time-to-live, so the stored validUntil minute becomes the time left
				// from the store time.
				add(newData[i].obj, newData[i].validUntil - systemMillisToMinutes(newData[i].storeTime),
						newData[i].storeTime);
			}
		}
	}

	public static class Entry {

		Entry before;
		Entry after;
		Object obj;
		/**
		 * Last valid minute since the epoch, read and written through getTimestamp and
		 * setTimestamp.
		 */
		int validUntil;
		
		/**
		 * the store time of this entry in milliseconds. Initially this is <code>System.currentTimeMillis()</code>,
		 * but may be copied when the entry gets re-added.
		 */
		long storeTime;

		public Object getObj() {
			return obj;
		}
		
		public int getTimestamp() {
			return validUntil;
		}

		public void setObj(Object obj) {
			this.obj = obj;
		}
		
		public void setTimestamp(int timestamp) {
			this.validUntil = timestamp;
		}
		
		public long getStoreTime() {
			return storeTime;
		}

		public void setStoreTime(long nuStoreTime) {
			this.storeTime = nuStoreTime;
		}
		
		public String toString() {
			return obj + " " + validUntil;
		}
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
}
