package com.valtevo.me.client_modules.android.gui_client.map_screen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.me.client_modules.shared.gui.content.IService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {

    private final AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        host.startServers();
        AppRun.eulaAccepted();
    }

    @After
    public void stop() {
        host.stopServers();
    }

    @Test
    public void channelOnMap() throws Exception {
        AppRun.launchDeck(host);
        ShadowLocationManager slm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final IService[] news = new IService[1];
        host.await("city news events", () -> {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(48.1374);
            l.setLongitude(11.5755);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            slm.simulateLocation(l);
            for (IService s : AppRun.ppc().getServicesCopy())
                if ("City News".equals(s.getName()) && s.getEvents().length >= 3)
                    news[0] = s;
            return news[0] != null;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapScreen.class);
        intent.putExtra("service", news[0].getID());
        intent.putExtra("showService", true);
        ActivityController<MapScreen> map = Robolectric.buildActivity(MapScreen.class, intent).setup();
        host.pass(3000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        host.pass(2000);
        File png = AppHost.saveScreen(map.get(), new File("target/map-channel.png"));
        assertTrue(png.length() > 0);
    }
}
