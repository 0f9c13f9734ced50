/*
 * Shortens URLs by implementing the fetch, cache and notify hooks of ARequestCache. pullData sends
 * one HTTP GET through the IHttpRequestor given to init, with the encoded long URL as the url
 * parameter. Short URLs are kept in a Hashtable keyed by the long URL.
 */
package com.valtevo.me.client_modules.shared.geocoding;

import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IShortUrlCache;
import com.valtevo.me.client_modules.shared.gui.IShortUrlWaiter;
import com.valtevo.me.client_modules.shared.gui.IStringProvider;
import com.valtevo.me.client_modules.shared.request_cache.ARequestCache;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Shortens URLs through the URL shortener on a background thread and keeps the short URLs. The
 * shortener answers GET <address>?url=<long URL> with the short URL as plain text.
 */
public class ShortUrlCache extends ARequestCache implements IShortUrlCache {

	/** Address of the URL shortener; null means the middleware's /ils/shorturl. */
	public static String SHORTENER_URL = null;

	/**
	 * Beyond this many entries the whole table is cleared before the next insert, so it holds at
	 * most 101.
	 */
	private final static int MAX_CACHE_SIZE = 100;

	private final Hashtable shortUrls = new Hashtable();

	public void init(IHttpRequestor httpRequestor, SingleCPUThread backgroundThread) {
		super.init(httpRequestor, backgroundThread);
	}

	public String getCachedShortUrl(String longUrl) {
		return (String) getCachedData(longUrl);
	}

	public String getShortUrl(String longUrl, IShortUrlWaiter waiter) {
		return (String) getData(longUrl, waiter);
	}

	public void abortRequest(IShortUrlWaiter waiter) {
		super.abortRequest(waiter);
	}

	protected Object pullData(Object request) throws IOException {
		// SHORTENER_URL is static and read on every call, so setting it affects all later requests
		// of every instance.
		String url = SHORTENER_URL != null ? SHORTENER_URL
				: StringProvider.instance().getURL(IStringProvider.URL_MIDDLEWARE) + "/ils/shorturl";
		// The request object is the long URL itself, as given to getShortUrl.
		String[] response = ((IHttpRequestor) requestor).httpRequestGET(url + "?url=" + Util.urlEncode((String) request));
		// Only the trimmed first response line counts, e.g. "  abc  " gives "abc". A null
		// response, an empty array or a blank first line gives null.
		return response == null || response.length < 1 || response[0].trim().length() == 0 ? null : response[0].trim();
	}

	protected Object getFromCache(Object request) {
		// A null request is answered with null without touching the table, since Hashtable rejects
		// null keys.
		return request == null ? null : shortUrls.get(request);
	}

	protected void addToCache(Object request, Object data) {
		synchronized (shortUrls) {
			if (shortUrls.size() > MAX_CACHE_SIZE) {
				shortUrls.clear();
			}
			shortUrls.put(request, data);
		}
	}

	protected void notifyWaiter(Object waiter, Object request, Object result) {
		if (waiter != null) {
			((IShortUrlWaiter) waiter).handleUrlShortened((String) request, (String) result);
		}
	}

	protected void waiterRemoved(Object waiter) {
	}
}
