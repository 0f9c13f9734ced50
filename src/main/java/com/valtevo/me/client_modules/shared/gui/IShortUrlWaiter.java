/*
 * Receives the long URL it asked about together with its short form, so one waiter can serve
 * several requests.
 */
package com.valtevo.me.client_modules.shared.gui;

public interface IShortUrlWaiter {

	/** @param shortUrl the short URL, or null if the shortener gave none */
	public void handleUrlShortened(String longUrl, String shortUrl);
}
