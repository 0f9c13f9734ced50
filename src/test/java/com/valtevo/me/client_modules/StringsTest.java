/*
 * With the device locale set to German through the qualifiers, launching the deck sets
 * DefaultOptions.LANGUAGE to 2 and LANGUAGE_CODE to "de". StringProvider then gives German texts,
 * returns EulaController's EULA for language 2 as string 187, and builds help URLs with the
 * language in the path. URL 35 stays a bare file name that does not depend on the language.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.eulas.EulaController;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.StringProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** texts, the EULA and the server URLs in the device's language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class StringsTest {

	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopServers();
	}

	@Test
	public void aGermanDeviceGetsGermanTextsEulaAndHelpPages() throws Exception {
		host.startServers();
		AppRun.eulaAccepted();
		// The language is chosen while the deck launches, so the options are read only afterwards.
		AppRun.launchDeck(host);
		assertEquals(2, DefaultOptions.LANGUAGE);
		assertEquals("Hilfe", StringProvider.instance().getString((short) 3));
		assertEquals(EulaController.getEula((short) 2), StringProvider.instance().getString((short) 187));
		assertEquals("de", DefaultOptions.LANGUAGE_CODE);
		// The URL doubles as the failure message, so a mismatch shows the actual value.
		assertTrue(StringProvider.instance().getURL((byte) 0), StringProvider.instance().getURL((byte) 0).endsWith("/help/sol2/de/android/overview"));
		assertEquals("GGPSNotActiveError.html", StringProvider.instance().getURL((byte) 35));
	}
}
