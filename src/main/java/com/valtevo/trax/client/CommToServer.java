package com.valtevo.trax.client;

import com.valtevo.trax.shared.threadpool.ReusableObjects;

/**
 * The client's connection to the TraX server: the lookup, then the tracking session.
 */
public class CommToServer {

	private volatile String[] trackingURLs = ReusableObjects.stringDummy;

	/**
	 * @return the tracking server addresses the lookup gave, none before it
	 */
	public String[] getTrackingURLs() {
		return trackingURLs;
	}
}
