/*
 * Builds an IOException message from the URL, status code and body, decoding the body with the
 * platform's default charset.
 */
package com.valtevo.trax.shared.io;

import java.io.IOException;

/**
 * An HTTP answer with a status other than 2xx; the message holds the status and the body the
 * server sent along.
 */
public class HttpResponseException extends IOException {

	public HttpResponseException(String url, int code, byte[] body) {
		super("HTTP " + code + " from " + url + ": " + new String(body));
	}
}
