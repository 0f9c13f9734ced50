/*
 * Plays the Android system's part for app tests under Robolectric. The constructor mounts external
 * storage and creates the app folder. startServers starts the StandIn servers and routes the app
 * to them through system properties, stored preferences and static fields, and stopServers clears
 * the properties. runServices turns Robolectric's recorded start and stop requests into real
 * service lifecycles, keeping the controllers in running. waitFor, await and pass loop the main
 * looper and runServices together, so a service started from a callback is created while the test
 * waits. resetApp ends a test by forcing the backend down and stopping the servers.
 */
package com.valtevo.me.client_modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.shared.facebook.FacebookConstants;
import com.valtevo.trax.client.android.AndroidStorageHandler;

import standin.StandIn;

/**
 * Hosts the app under Robolectric as Android would: the services the app starts are created and
 * started (and destroyed when they stop themselves or are stopped), the phone's SD card is mounted,
 * and the app's server settings point at the loopback stand-ins. One instance per test.
 */
public class AppHost {

	/** Index of the plain-http production preset of AdminSetServerConfigs. */
	private static final int SERVER_CONFIG_HTTP = 1;
	/** Connection mode of the TraX session over http (AndroidGuiStorageHandler.CONNECTION_MODE_HTTP). */
	private static final int CONNECTION_MODE_HTTP = 2;

	/**
	 * Live service controllers by class name, in start order; a service started again reuses its
	 * controller, so later starts reach the same instance.
	 */
	private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/**
	 * Start ids count across all services, so each onStartCommand gets a new one, beginning at 1.
	 */
	private int startId = 0;
	public StandIn standIn;

	/**
	 * The phone's SD card is mounted, with the app's folder on it (the app makes the folder once per
	 * process; Robolectric gives each test a new card).
	 */
	public AppHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// mkdirs leaves an existing folder alone, and its result is not checked.
		new File(Environment.getExternalStorageDirectory(), AndroidStorageHandler.SD_CARD_DIRECTORY).mkdirs();
	}

	/**
	 * Starts the stand-ins on loopback and points the app at them: the device's HTTP proxy (the
	 * setting old Android apps honour) and the stored server preset, which selects plain http.
	 */
	public StandIn startServers() throws IOException {
		// Each call starts new servers on system-chosen ports; stopServers stops them.
		standIn = StandIn.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The proxy port is the StandIn HTTP server's, so the app's plain-http requests go to it.
		System.setProperty("http.proxyPort", String.valueOf(standIn.http.getAddress().getPort()));
		// commit writes synchronously, so the preset is stored before the app reads it; a test may
		// overwrite these keys afterwards.
		RuntimeEnvironment.getApplication().getSharedPreferences("PushPlugin_preferences", Context.MODE_PRIVATE)
				.edit().putInt("server_config", SERVER_CONFIG_HTTP).putInt("connMode", CONNECTION_MODE_HTTP).commit();
		FacebookConstants.GRAPH_URL = standIn.base() + "/facebook";
		// The SDK server's port is published too, so map requests made inside the app reach it.
		System.setProperty("zendelia.server.port", String.valueOf(standin.SdkServer.get().port()));
		// The app ends its process when the backend stops (System.exit); here that would end the
		// test run, so the host keeps the process.
		AndroidSettings.SYSTEM_EXIT_ON_SERVICE_END = false;
		return standIn;
	}

	public void stopServers() {
		if (standIn != null) {
			standIn.stop();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("zendelia.server.port");
	}

	/** Resets the app with its backend (as the diagnostics screen does) and stops the servers, so the next test starts anew. */
	public void resetApp() {
		ValtevoService.forceStopServiceAndReset(RuntimeEnvironment.getApplication());
		// The result of the 10 s wait is ignored, and the cleanup runs either way.
		waitFor(new Condition() {
			public boolean holds() {
				return ValtevoService.getActiveInstance() == null;
			}
		}, 10000);
		// Destroys the services the reset stopped, before the servers go away.
		runServices();
		stopServers();
	}

	/**
	 * Creates and starts the services that were started since the last call, and destroys those
	 * that stopped.
	 * 
	 * @return true if anything changed.
	 */
	@SuppressWarnings("unchecked")
	public boolean runServices() {
		ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
		boolean changed = false;
		Intent intent;
		// Each recorded start creates the service only the first time, then delivers the intent to
		// onStartCommand; getNextStartedService consumes the record, so each start is handled
		// once.
		while ((intent = app.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> c = running.get(name);
			if (c == null) {
				try {
					// The intent must name a component class; a class that cannot be loaded fails
					// the test with an IllegalStateException.
					c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				running.put(name, c);
			}
			c.withIntent(intent).startCommand(0, ++startId);
			changed = true;
		}
		// A stop request destroys the service only if this host started it; stops for other
		// services are dropped.
		while ((intent = app.getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = running.remove(intent.getComponent().getClassName());
			if (c != null) {
				c.destroy();
				changed = true;
			}
		}
		// Iterating over a copy of the keys allows removal during the loop; services that called
		// stopSelf are destroyed here.
		for (String name : new ArrayList<String>(running.keySet())) {
			ServiceController<? extends Service> c = running.get(name);
			if (shadowOf(c.get()).isStoppedBySelf()) {
				running.remove(name);
				c.destroy();
				changed = true;
			}
		}
		return changed;
	}

	public Service runningService(Class<? extends Service> cls) {
		// Null when the service is not running under this host, even if the app has started one
		// that runServices has not yet seen.
		ServiceController<? extends Service> c = running.get(cls.getName());
		return c == null ? null : c.get();
	}

	/**
	 * Runs the main looper and the services until the condition holds, letting background threads
	 * work meanwhile.
	 */
	public boolean waitFor(Condition condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Each pass runs the main looper first and then the services, so a service started by
			// a posted task is created in the same pass; the condition is still tested once after
			// the time is up.
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
			if (condition.holds()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if it had timed out.
				return false;
			}
		}
	}

	public interface Condition {
		boolean holds();
	}

	/** Waits up to 30 s for the condition and fails the test if it doesn't come. */
	public void await(String what, Condition condition) {
		if (!waitFor(condition, 30000)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** Lets time pass while the main looper and the services run. */
	public void pass(long millis) {
		// A condition that never holds keeps the loop running for the whole duration.
		waitFor(new Condition() {
			public boolean holds() {
				return false;
			}
		}, millis);
	}

	/**
	 * Draws the activity's window into a PNG (Robolectric's native graphics).
	 */
	public static File saveScreen(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero width or height, so a window that is not yet laid out
		// is drawn into a 1 by 1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The parent folders are created first, and the stream is closed even if compress throws.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
