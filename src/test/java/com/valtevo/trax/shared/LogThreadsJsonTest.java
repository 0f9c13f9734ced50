/*
 * Tests TraXLog's level filter and listener, then SingleCPUThread running immediate, delayed and
 * periodic tasks with a Semaphor signal. It also covers JSON parsing, key enumeration, nested
 * values and the errors that parsing and missing keys raise. The logging test changes static
 * state, and its finally sets the listener back to null and the level back to 7.
 */
package com.valtevo.trax.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtevo.trax.shared.io.logging.TraXLog;
import com.valtevo.trax.shared.io.logging.TraXLogListener;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.threadpool.Semaphor;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

/**
 * Logging, the background thread and its signal, JSON.
 */
public class LogThreadsJsonTest {

	@Test
	public void logLevelAndListener() {
		final List<String> got = new ArrayList<String>();
		TraXLog.setLogListener(new TraXLogListener() {
			public void log(int level, String message, Throwable t) {
				got.add(level + message);
			}
		});
		try {
			// At level 7 the level-4 message is dropped and the level-7 one arrives; after the
			// level is raised to 8 even level 7 is dropped, so one entry remains.
			TraXLog.setLoglevel(7);
			TraXLog.log(4, "detail");
			TraXLog.log(7, "error");
			assertFalse(TraXLog.isLoggable(4));
			TraXLog.setLoglevel(8);
			TraXLog.log(7, "off");
			assertEquals("[7error]", got.toString());
		} finally {
			TraXLog.setLogListener(null);
			TraXLog.setLoglevel(7);
		}
	}

	@Test
	public void singleThreadRunsTasksInTimeOrderAndKeepsPeriodicOnes() throws Exception {
		SingleCPUThread t = new SingleCPUThread("test");
		final List<String> order = Collections.synchronizedList(new ArrayList<String>());
		final Semaphor done = new Semaphor();
		// Queued first but delayed 150 ms, so the task passed to execute afterwards still runs
		// first.
		t.executeLater(new Runnable() {
			public void run() {
				order.add("later");
				done.notifyAllS();
			}
		}, 150);
		t.execute(new Runnable() {
			public void run() {
				order.add("now");
			}
		});
		final int[] ticks = new int[1];
		t.addPeriodicTask(new Runnable() {
			public void run() {
				// a failing periodic task still runs again
				if (++ticks[0] < 3)
					throw new IllegalStateException("tick");
			}
		}, 20);
		// the signal may come before the wait: it is not lost
		done.waitS(5000);
		assertEquals("[now, later]", order.toString());
		// the periodic task keeps running; on a busy machine its third run may come later
		for (long end = System.currentTimeMillis() + 5000; ticks[0] < 3 && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		assertTrue(ticks[0] >= 3);
		t.shutDown();
	}

	@Test
	public void jsonParsesWithEnumerationKeysAndUncheckedErrors() {
		// "gone" holds a JSON null: isNull is true, and the key still appears in the enumeration.
		JSONObject o = new JSONObject("{\"transId\":5,\"nested\":{\"a\":[1,2]},\"gone\":null}");
		assertEquals(5, o.optInt("transId", 0));
		assertEquals("x", o.optString("missing", "x"));
		assertTrue(o.isNull("gone"));
		List<String> keys = new ArrayList<String>();
		for (Enumeration e = o.keys(); e.hasMoreElements();)
			keys.add((String) e.nextElement());
		Collections.sort(keys);
		assertEquals("[gone, nested, transId]", keys.toString());
		JSONObject nested = (JSONObject) o.get("nested");
		assertEquals(2, nested.getJSONArray("a").getInt(1));
		// put returns the object, so it chains, and toString prints nested values compactly with
		// no spaces.
		JSONObject copy = new JSONObject().put("n", nested);
		assertEquals("{\"n\":{\"a\":[1,2]}}", copy.toString());
		assertEquals(2, new JSONArray("[{},{}]").length());
		// Both failures throw JSONException, and the test method declares no checked exceptions,
		// so JSONException is unchecked.
		try {
			o.getBoolean("missing");
			fail();
		} catch (JSONException expected) {
		}
		try {
			new JSONObject("{broken");
			fail();
		} catch (JSONException expected) {
		}
	}
}
