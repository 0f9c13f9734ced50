/*
 * Lookup contract for short URLs: a cached answer returns at once, otherwise a waiter is called
 * back later.
 */
package com.valtevo.me.client_modules.shared.gui;

/**
 * Shortens URLs through a URL shortener, keeping the short URLs made before.
 */
public interface IShortUrlCache {

	/** @return the short URL if it was made before, else null. */
	public String getCachedShortUrl(String longUrl);

	/**
	 * @return the short URL if it was made before; else null, and the waiter hears of it once the
	 *         shortener answered.
	 */
	public String getShortUrl(String longUrl, IShortUrlWaiter waiter);

	/**
	 * Withdraws this waiter from its pending requests.
	 */
	public void abortRequest(IShortUrlWaiter waiter);
}
