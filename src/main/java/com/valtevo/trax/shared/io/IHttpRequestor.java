/*
 * Declares GET and POST calls that return the response body as bytes or as lines, with overloads
 * that omit the header pairs.
 */
package com.valtevo.trax.shared.io;

import java.io.IOException;

/**
 * Plain HTTP requests. A status other than 2xx throws HttpResponseException. Headers are pairs
 * {name, value}.
 */
public interface IHttpRequestor {

	/**
	 * GET, the body as bytes.
	 */
	byte[] httpRequestRaw(String url) throws IOException;

	/**
	 * GET, the body as its lines.
	 */
	String[] httpRequestGET(String url, String[][] headers) throws HttpResponseException, IOException;

	/**
	 * Header-free variant of the GET that returns lines.
	 */
	String[] httpRequestGET(String url) throws IOException, IllegalArgumentException;

	/**
	 * POST of data, the body of the answer as bytes.
	 */
	byte[] httpRequestRawPOST(String url, byte[] data, String[][] headers) throws IOException;

	/**
	 * Header-free variant of the byte POST.
	 */
	byte[] httpRequestRawPOST(String url, byte[] data) throws IOException;
}
