package com.valtevo.trax.client.lruqueue;

import com.valtevo.trax.client.io.SerialisableInteger;
import com.valtevo.trax.client.io.SerialisableIntegerFactory;

import java.util.Vector;

/**
 * a lru queue keeping track of integer ids
 */
public class IntLruQueue extends SerialisableLruQueue {

	private static final int POOL_MAX_SIZE = 30;
	/**
	 * pool of request integers which may be reused in order to reduce heap usage.
	 */
	private Vector requestIntegerPool = new Vector();

	public IntLruQueue() {
		super(new SerialisableIntegerFactory());
	}

	public IntLruQueue(int maxSize) {
		super(maxSize, new SerialisableIntegerFactory());
	}

	public void add(int obj, int timeToLiveMinutes) {
		// The queue keeps the key it is given, so it must not go back to the pool, where the next
		// lookup would change its value.
		super.add(getPoolKey(obj), timeToLiveMinutes);
	}

	public void remove(int key) {
		Object poolKey = getPoolKey(key);
		super.remove(poolKey);
		returnToPool(poolKey);
	}

	public boolean contains(int key) {
		Object poolKey = getPoolKey(key);
		boolean ret = super.contains(poolKey);
		returnToPool(poolKey);
		return ret;
	}
	
	public long getStoreTime(int key) {
		Object poolKey = getPoolKey(key);
		long ret = super.getStoreTime(poolKey);
		returnToPool(poolKey);
		return ret;
	}

	/**
	 * At most POOL_MAX_SIZE (30) instances are kept; further ones are left to the garbage
	 * collector.
	 */
	private void returnToPool(Object poolKey) {
		synchronized (requestIntegerPool) {
			if (requestIntegerPool.size() < POOL_MAX_SIZE) {
				requestIntegerPool.add(poolKey);
			}
		}
	}

	/**
	 * Takes the most recently pooled instance and overwrites its value; an empty pool falls back
	 * to a new instance, built outside the lock.
	 */
	private Object getPoolKey(int key) {
		synchronized (requestIntegerPool) {
			int s = requestIntegerPool.size();
			if (s > 0) {
				SerialisableInteger ret = (SerialisableInteger) requestIntegerPool.remove(s - 1);
				ret.setIntValue(key);
				return ret;
			}
		}
		return new SerialisableInteger(key);
	}
}
