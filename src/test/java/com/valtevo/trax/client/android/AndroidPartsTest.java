/*
 * Exercises the Android HTTP requestor and storage handler. One test fetches a nonce from a
 * StandIn server, signs it and opens the metadata with it. One routes a request for a named host
 * through the JVM proxy properties, and one runs GET and POST against a local HttpServer that
 * echoes what it received. The last stores bytes under each storage hint. Each test stops its own
 * server in a finally block, and closeStorage shuts the static storage handler down after every
 * test.
 */
package com.valtevo.trax.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.valtevo.trax.client.android.io.AndroidHttpRequestor2;
import com.valtevo.trax.shared.io.HttpResponseException;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.security.BaseSecurityFunctions;
import com.valtevo.trax.shared.security.IBaseSecurityFunctionsProvider;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

/**
 * The login signature against the stand-in's nonce and metadata endpoints, HTTP through
 * AndroidHttpRequestor2, storage through AndroidStorageHandler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AndroidPartsTest {

	/**
	 * Shared by getJSON and the local-server test; the proxy test builds its own requestor
	 * instead.
	 */
	private final IHttpRequestor http = new AndroidHttpRequestor2();

	@After
	public void closeStorage() {
		// Runs after every test, including those that never called AndroidStorageHandler.init.
		AndroidStorageHandler.shutDown();
	}

	/**
	 * Joins the lines from httpRequestGET with no separator before parsing, so a JSON body spread
	 * over several lines still parses as one object.
	 */
	private JSONObject getJSON(String url) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (String line : http.httpRequestGET(url))
			sb.append(line);
		return new JSONObject(sb.toString());
	}

	@Test
	public void signedNonceOpensTheMetadata() throws Exception {
		StandIn s = StandIn.start(0);
		try {
			IBaseSecurityFunctionsProvider sec = BaseSecurityFunctions.getInstance();
			JSONObject nonce = getJSON(s.base() + "/client/json/nonce?t=1&id=1&traxUsername=demo");
			// makeSignature takes the user, the password and the nonce as a hex string; the next
			// lines recompute the value by hand to pin down its exact format.
			String hashed = sec.byteArrToHexStr(sec.makeSignature("demo", "demo-secret", nonce.getString("nonce")));
			// SHA-1 of user, password and nonce bytes
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			// User and password go in back to back with no separator, then the nonce decoded from
			// hex, so "demo" + "demo-secret" must be the prefix that makeSignature hashes.
			sha1.update("demodemo-secret".getBytes());
			assertEquals(sec.byteArrToHexStr(sha1.digest(sec.hexStrToByteArr(nonce.getString("nonce")))), hashed);
			// The metadata request carries the hex signature and the sessionId returned with that
			// same nonce.
			JSONObject meta = getJSON(s.base() + "/client/json/metadata?traxUsername=demo&hashedNonce=" + hashed
					+ "&sessionId=" + nonce.getString("sessionId"));
			assertEquals(1, meta.getInt("transId"));

			// A second nonce signed with a wrong password still gets a JSON reply rather than an
			// HTTP error, and that reply carries resp-errcode 1.
			nonce = getJSON(s.base() + "/client/json/nonce?t=2&id=2&traxUsername=demo");
			String wrong = sec.byteArrToHexStr(sec.makeSignature("demo", "guess", nonce.getString("nonce")));
			meta = getJSON(s.base() + "/client/json/metadata?traxUsername=demo&hashedNonce=" + wrong + "&sessionId="
					+ nonce.getString("sessionId"));
			assertEquals(1, meta.optInt("resp-errcode", 0));
		} finally {
			s.stop();
		}
	}

	@Test
	public void namedServersAreReachedThroughTheDeviceProxy() throws Exception {
		StandIn s = StandIn.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The JVM-wide proxy properties point at the StandIn port, so the request to the named
		// host reaches StandIn, whose reply to version 300 names 301; finally clears the
		// properties so later tests connect directly.
		System.setProperty("http.proxyPort", String.valueOf(s.http.getAddress().getPort()));
		try {
			byte[] answer = new AndroidHttpRequestor2().httpRequestRawPOST("http://version.service.example/v/current",
					"package=p&version=300".getBytes());
			assertEquals(301, new JSONObject(new String(answer)).getInt("version"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			s.stop();
		}
	}

	@Test
	public void getLinesPostWithHeadersAndErrorStatus() throws Exception {
		// Loopback with port 0 gets a free port, which is read back below to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// Each reply echoes the method, the X-Test header and the body, one per line; an
			// absent header prints as "null".
			String answer = ex.getRequestMethod() + "\n" + ex.getRequestHeaders().getFirst("X-Test") + "\n"
					+ new String(StandIn.body(ex));
			// Only the path /missing answers 404; every other path answers 200.
			StandIn.reply(ex, ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, "text/plain",
					answer.getBytes());
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// The body "GET\nnull\n" splits into two lines: the empty text after the last newline
			// adds no element.
			assertArrayEquals(new String[] { "GET", "null" }, http.httpRequestGET(base + "/a"));
			assertArrayEquals(new String[] { "GET", "v" },
					http.httpRequestGET(base + "/a", new String[][] { { "X-Test", "v" } }));
			assertEquals("POST\nw\ndata", new String(http.httpRequestRawPOST(base + "/b", "data".getBytes(),
					new String[][] { { "X-Test", "w" } })));
			try {
				// A 404 throws HttpResponseException, whose message holds the status, the URL and
				// the body exactly as sent.
				http.httpRequestRaw(base + "/missing");
				fail();
			} catch (HttpResponseException e) {
				assertEquals("HTTP 404 from " + base + "/missing: GET\nnull\n", e.getMessage());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void storesByHintAndResets() {
		// a device with its SD card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AndroidStorageHandler storage = AndroidStorageHandler.init(RuntimeEnvironment.getApplication());
		// Each hint stores a value whose first byte is the hint itself, so a read that reached the
		// wrong place would show it.
		for (byte hint = 0; hint <= 2; hint++)
			storage.store("k/" + hint, new byte[] { hint, 7 }, hint);
		for (byte hint = 0; hint <= 2; hint++)
			assertArrayEquals(new byte[] { hint, 7 }, storage.read("k/" + hint, hint));
		// the hints are separate places
		assertNull(storage.read("k/1", (byte) 0));
		// The value stored under hint 1 is found by readFromInternal, which ties hint 1 to
		// internal storage.
		assertArrayEquals(new byte[] { 1, 7 },
				AndroidStorageHandler.readFromInternal("k/1", RuntimeEnvironment.getApplication()));
		// reset empties all three places, so each later read returns null.
		storage.reset();
		for (byte hint = 0; hint <= 2; hint++)
			assertNull(storage.read("k/" + hint, hint));
	}
}
