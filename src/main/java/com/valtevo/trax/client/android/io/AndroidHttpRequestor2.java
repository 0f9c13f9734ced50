/*
 * Runs HTTP GET and POST requests through one Apache HttpClient and returns the body either as raw
 * bytes or as text lines. Each request method builds the request, adds any headers, executes it,
 * then calls checkResponse before reading the body, so a non-2xx reply becomes an
 * HttpResponseException instead of data. Byte bodies are read through a small pool of reusable
 * buffers. That pool is shared by all requests on this instance and is guarded by locking on
 * itself.
 */
package com.valtevo.trax.client.android.io;

import com.valtevo.trax.shared.io.HttpResponseException;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.io.logging.TraXLog;
import com.valtevo.trax.shared.threadpool.ReusableObjects;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpRequestor servicing clients on basis of the apache HttpClient library
 */
public class AndroidHttpRequestor2 implements IHttpRequestor {
	/**
	 * Both timeouts are given to HttpConnectionParams in milliseconds, so each is 20 seconds.
	 */
	private static final int READ_TIME_OUT = 20000;
	private static final int CONNECT_TIME_OUT = 20000;
	/**
	 * 4 * 4032 = 16128 bytes per read buffer.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4 * 4032;
	/**
	 * Buffers released while the pool already holds 3 are dropped and left to the garbage
	 * collector.
	 */
	private static final int MAX_BUFFER_POOL_SIZE = 3;
	private static final boolean DEBUG = false;
	private DefaultHttpClient httpClient;
	private Vector<byte[]> bufferPool = new Vector<byte[]>();
	/**
	 * Used by the overloads that take no headers; addHeaders skips null header lists and entries
	 * that are not exactly name/value pairs.
	 */
	private String noHeaders[][] = ReusableObjects.stringArrayArrayDummy;
	
	/**
	 * The temporary client only supplies its default scheme registry and params. The final client
	 * reuses those same params, so the timeouts and proxy set on them apply to it, and its
	 * thread-safe manager lets several threads share it.
	 */
	public AndroidHttpRequestor2() {
		final DefaultHttpClient tmp = new DefaultHttpClient();
		final SchemeRegistry schemeRegistry = tmp.getConnectionManager().getSchemeRegistry();
		final HttpParams httpParams = tmp.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, READ_TIME_OUT);
		final ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		// requests go through the device's HTTP proxy, if one is set
		final String proxyHost = Proxy.getDefaultHost();
		// A proxy is set only when a host is known and the port is positive; otherwise requests
		// connect directly.
		if (proxyHost != null && Proxy.getDefaultPort() > 0)
			ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(proxyHost, Proxy.getDefaultPort()));
		httpClient = new DefaultHttpClient(cm, httpParams);
	}

	@Override
	public byte[] httpRequestRaw(String urlString) throws IOException {
		final HttpGet get = new HttpGet(urlString);
		final HttpResponse response;
		try {
			response = httpClient.execute(get);
		} catch (final ClientProtocolException e) {
			if (TraXLog.isLoggable(7)) TraXLog.log(7, "[AndroidHttpRequestor2] ## ClientProtocolException ## " + e);
			throw e;
		}
		// Checking the status first means an error reply is never returned as normal data.
		checkResponse(urlString, response);
		return this.readStreamToBytesAndClose(get, response);
	}

	@Override
	public String[] httpRequestGET(String urlString, String [][] header) throws HttpResponseException, IOException {
		final HttpGet get = new HttpGet(urlString);
		addHeaders(get, header);
		final HttpResponse response;
		try {
			response = httpClient.execute(get);
		} catch (final ClientProtocolException e) {
			if (TraXLog.isLoggable(7)) TraXLog.log(7, "[AndroidHttpRequestor2] ## ClientProtocolException ## " + e);
			throw e;
		}
		checkResponse(urlString, response);
		return this.readStreamToStringsAndClose(get, response);
	}

	@Override
	public String[] httpRequestGET(String urlString) throws IOException, IllegalArgumentException {
		return httpRequestGET(urlString, noHeaders);
	}

	@Override
	public byte[] httpRequestRawPOST(String urlString, byte[] postData, String [][] header) throws IOException {
		final HttpPost post = new HttpPost(urlString);
		addHeaders(post, header);
		final ByteArrayEntity data = new ByteArrayEntity(postData);
		data.setContentType("application/x-www-form-urlencoded");
		post.setEntity(data);
		final HttpResponse response;
		try {
			response = httpClient.execute(post);
		} catch (final ClientProtocolException e) {
			if (TraXLog.isLoggable(7)) TraXLog.log(7, "[AndroidHttpRequestor2] ## ClientProtocolException ## " + e);
			throw e;
		}
		checkResponse(urlString, response);
		return readStreamToBytesAndClose(post, response);
	}

	@Override
	public byte[] httpRequestRawPOST(String urlString, byte[] postData) throws IOException {
		return httpRequestRawPOST(urlString, postData, noHeaders);
	}

	/**
	 * The first digit of the status decides: 404 / 100 = 4 throws, while 204 / 100 = 2 passes. On
	 * failure the error body is read and passed into the exception.
	 */
	private void checkResponse(String url, HttpResponse response) throws HttpResponseException, IllegalStateException,
			IOException {
		final StatusLine statusLine = response.getStatusLine();
		final int responseCode = statusLine.getStatusCode();
		// since a req code = 2XX means everything worked, otherwise something is wrong
		if (responseCode > 0 && responseCode / 100 != 2)
			throw new HttpResponseException(url, responseCode, readStreamToBytes(response.getEntity().getContent()));
	}

	private byte[] readStreamToBytesAndClose(AbstractHttpMessage get, HttpResponse response) throws IOException {
		try {
			// A response without an entity yields an empty array rather than null.
			if (response.getEntity() == null) return new byte[0];
			return readStreamToBytes(response.getEntity().getContent());
		} catch (final IOException e) {
			throw e;
		}
	}

	private String[] readStreamToStringsAndClose(AbstractHttpMessage get, HttpResponse response) throws IOException {
		try {
			if (response.getEntity() == null) return new String[0];
			// The stream is decoded with the platform default charset, through an 8192-char
			// buffer.
			final BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 8192);
			final String[] ret = readResponse(in);
			in.close();
			return ret;
		} catch (final IOException e) {
			throw e;
		}
	}
	
	private void addHeaders(AbstractHttpMessage request, String header[][]) {
		if (header != null)
		for (int i = header.length - 1; i >= 0; --i) {
			final String[] currentHeader = header[i];
			if (currentHeader != null && currentHeader.length == 2) {
				request.addHeader(currentHeader[0], currentHeader[1]);
			}
		}
	}

	/**
	 * Reads until read reports no more bytes, then closes the stream. The buffer goes back to the
	 * pool only when reading completes; if an IOException escapes, it is not returned, and a later
	 * getBuffer allocates a new one.
	 */
	private byte[] readStreamToBytes(InputStream stream) throws IOException {
		final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] buffer = getBuffer();
		int readBytes  = stream.read(buffer);
		while(readBytes > 0) {
			byteStream.write(buffer, 0, readBytes);
			readBytes = stream.read(buffer);
		}
		stream.close();
		final byte[] ret = byteStream.toByteArray();
		byteStream.close();
		releaseBuffer(buffer);
		return ret;
	}
	
	/**
	 * Line terminators are dropped by readLine, so "a\r\nb" yields ["a", "b"].
	 */
	private String[] readResponse(BufferedReader in) throws IOException {
		final Vector<String> ret = new Vector<String>();
		String read = in.readLine();
		while (read != null) {
			ret.addElement(read);
			read = in.readLine();
		}
		final String[] retArray = new String[ret.size()];
		for (int i=0; i<retArray.length; i++){
			retArray[i]=ret.elementAt(i);
		}
		return retArray;
	}
	
	private void releaseBuffer(byte [] buffer){
		synchronized (bufferPool) {
			if (bufferPool.size() < MAX_BUFFER_POOL_SIZE) bufferPool.addElement(buffer);
		}
	}
	
	/**
	 * The buffer is taken out of the pool, so two threads never read into the same array at once.
	 * When the pool is empty a new 16128-byte array is allocated.
	 */
	private byte [] getBuffer() {
		synchronized (bufferPool) {
			if (bufferPool.isEmpty()) {
				return new byte[DEFAULT_BUFFER_SIZE];
			}
			// take the buffer out of the pool so that concurrent requests never share it
			return bufferPool.remove(0);
		}
	}
}
