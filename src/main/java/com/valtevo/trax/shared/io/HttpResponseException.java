package com.valtevo.trax.shared.io;

import java.io.IOException;

/**
 * An HTTP answer with a status other than 2xx, with the body the server sent along.
 */
public class HttpResponseException extends IOException {

	private final int code;
	private final byte[] body;

	public HttpResponseException(String url, int code, byte[] body) {
		super("HTTP " + code + " from " + url);
		this.code = code;
		this.body = body;
	}

	public int getCode() {
		return code;
	}

	public byte[] getBody() {
		return body;
	}
}
