/*
 * Checks that the engine takes its settings from the preferences stored on the device when the
 * backend starts. After startServers has stored its own values, the test stores a preset, a wall
 * preset, a user and a connection mode. It then settles the process start, starts the backend with
 * the GUI configuration, waits for it, and reads the static options and URLs the engine set.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.GuiServiceConfiguration;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android.tools.AdminSetServerConfigs;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.trax.client.constants.ClientConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** the GUI client configures the engine from the settings stored on the device. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopServers();
	}

	@Test
	public void storedPresetUserAndConnectionModeConfigureTheEngine() throws Exception {
		host.startServers();
		// These writes replace the server_config and connMode values that startServers stored,
		// since they commit later.
		RuntimeEnvironment.getApplication().getSharedPreferences("PushPlugin_preferences", Context.MODE_PRIVATE).edit()
				.putInt("server_config", AdminSetServerConfigs.STAGING_HTTP).putInt("server_config_wall", AdminSetServerConfigs.PRODUCTION)
				.putString("user_name", "alice").putBoolean("use_fake_credentials", true).putInt("connMode", 2).commit();
		AppRun.settleProcessStart(host);
		ValtevoService.startService(RuntimeEnvironment.getApplication(), new GuiServiceConfiguration());
		AppRun.awaitBackend(host);

		assertFalse(DefaultOptions.USE_HTTPS);
		// The URL for id 36 is http and the one for id 40 is https, even though USE_HTTPS is
		// false.
		assertEquals("http://sr6aqmw.brand.example/client/json/metadata", StringProvider.instance().getURL((byte) 36));
		assertEquals("https://pr6aqgr.brand.example/ug/fetchinfo", StringProvider.instance().getURL((byte) 40));
		assertEquals("alice", AppRun.ppc().getUserName());
		assertEquals(80, DefaultOptions.LOOKUP_PORT);
		assertEquals(1, ClientConstants.initialProtocolMode);
		// The backend is stopped here, since the @After method only stops the servers.
		ValtevoService.stopService(false, GuiServiceConfiguration.NAME);
	}
}
