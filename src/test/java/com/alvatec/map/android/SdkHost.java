/*
 * Sets up and tears down the SDK environment shared by the map, route and search tests. start
 * launches the StandIn servers once per process, publishes the SDK server's port as a system
 * property and clears the Wi-Fi scanner singleton; it must run before LBSManager.init or before
 * the activity is built. stop destroys the SDK context, waits until the server is idle and no
 * request thread is left, then drains the main looper. await is the polling loop every test uses,
 * and TestMapActivity is the screen that hosts MapView.
 */
package com.alvatec.map.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alvatec.common.NBIContext;
import com.valtevo.trax.client.android.LBSManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.SdkServer;
import standin.StandIn;

/**
 * Runs the SDK against the loopback stand-ins: the SDK server's address is the setting
 * zendelia.server.port, and the map lives in a small map activity as the app's map screen would
 * host it.
 */
public final class SdkHost {

    /** One set of stand-ins for all tests: the SDK keeps the tile server's address it was given. */
    private static StandIn standIn;
    /**
     * The process-wide SdkServer; its port goes into zendelia.server.port, and stop polls its idle
     * state.
     */
    public SdkServer server;

    public void start() throws IOException {
        // Port 0 lets the system choose free ports; the StandIn is never stopped here, so later
        // tests reuse it.
        if (standIn == null) {
            standIn = StandIn.start(0);
        }
        server = SdkServer.get();
        // This must be set before LBSManager.init runs in the activity or the test, which is why
        // setUp calls start first.
        System.setProperty("zendelia.server.port", String.valueOf(server.port()));
        // Each test has a new Application; the SDK's Wi-Fi scanner keeps the first one's Wi-Fi
        // manager for the life of the process, as on a device, so it is let go between tests.
        try {
            // If the class or the field cannot be found, setUp fails with an IllegalStateException
            // rather than running with the old scanner.
            Field scanner = Class.forName("zendelia.WifiScanner").getDeclaredField("instance");
            scanner.setAccessible(true);
            scanner.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Destroys the SDK context and lets the replies still under way reach the main thread, whose
     * queue the next test does not see.
     */
    public void stop() throws Exception {
        // The context is null when the SDK was never initialised or was already destroyed, and
        // destroy is skipped in that case.
        if (LBSManager.getNBIContext() != null) {
            LBSManager.instance().destroy();
        }
        // the replies under way are read and posted to the main thread, whose queue ends with the test
        await("the server's last replies", () -> server.isIdle() && !requestUnderWay());
        // One more looper run after the wait delivers the replies posted in the last turn, before
        // the property is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("zendelia.server.port");
    }

    /** Whether a thread of the SDK's requests still reads its reply. */
    private static boolean requestUnderWay() {
        // Request threads are recognised only by the name TaskThread; any live thread with that
        // name counts.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("TaskThread".equals(t.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so a true one returns without running the looper; each
        // miss runs the main looper and then sleeps 10 ms so worker threads get time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A map screen: the SDK context from LBSManager, one map view centred on the stand-in town. */
    public static class TestMapActivity extends MapActivity {
        public MapView map;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // init must come before getNBIContext, which the configuration needs.
            LBSManager.init(this);
            MapConfiguration configuration = new MapConfiguration(getNBIContext());
            configuration.setCenter(40.015, -74.98);
            configuration.setZoomButtons(true);
            configuration.setTrafficButton(false);
            configuration.setShowUncertaintyRadius(false);
            map = new MapView(this);
            // The configuration is set on the map before the map becomes the content view.
            map.setConfiguration(configuration);
            setContentView(map);
        }

        @Override
        protected NBIContext getNBIContext() {
            return LBSManager.getNBIContext();
        }
    }
}
