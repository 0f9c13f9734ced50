/*
 * Checks that ResourceTranslator maps resource names to the same ids as the generated R class for
 * layouts, view ids, drawables, raw files, plurals and strings, and then checks formatting helpers
 * from both Utilities classes. The deck is launched first because the plural, string and time-ago
 * lookups need a live activity's resources. The deck's header also shows the name lookups in use.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android_sl.R;
import com.valtevo.me.client_modules.shared.gui.Utilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** resources found by name through the app's R class. The helpers screens format with. */
@RunWith(RobolectricTestRunner.class)
public class ResourceLookupTest {

	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopServers();
	}

	@Test
	public void namesLeadToTheAppsResources() throws Exception {
		host.startServers();
		AppRun.eulaAccepted();
		OverviewScreen deck = AppRun.launchDeck(host).get();
		assertEquals(R.layout.sl_header, ResourceTranslator.getLayoutId("sl_header"));
		assertEquals(R.id.header_spacer, ResourceTranslator.getWidgetId("header_spacer"));
		assertEquals(R.drawable.aq_loading, ResourceTranslator.getDrawableId("aq_loading"));
		assertEquals(R.raw.aq_notification_sound, ResourceTranslator.getRawId("aq_notification_sound"));
		// The quantity 2 picks the plural form and the trailing 2 fills the number into it.
		assertEquals("2 hours ago", deck.getResources().getQuantityString(ResourceTranslator.getPluralId("time_ago_hours"), 2, 2));
		assertEquals("Update now", ResourceTranslator.getString(deck, "update_dialog_button_update_now"));
		// The screen's header was inflated and placed by those names.
		FrameLayout headerSpacer = (FrameLayout) deck.findViewById(R.id.header_spacer);
		assertNotNull(headerSpacer.findViewById(R.id.status_row));

		// Worked values: 320 m is shown as "350 m" and 2345 m as "2.3 km"; with the miles flag,
		// 2000 m (about 1.24 mi) is shown as "1.2 mi".
		assertEquals("350 m", Utilities.metersToString(320, false));
		assertEquals("2.3 km", Utilities.metersToString(2345, false));
		assertEquals("1.2 mi", Utilities.metersToString(2000, true));
		// Numeric and named entities are both decoded, &nbsp; becomes a plain space and the
		// unknown &bogus; is dropped.
		assertEquals("Caf\u00e9 & M\u00fcnchen \u00a9", Utilities.html2unicode("Caf&#233; &amp; M&uuml;nchen&nbsp;&copy;&bogus;"));
		// A time two hours before now, with a null last argument, must give the same text as the
		// plural lookup above.
		assertEquals("2 hours ago", com.valtevo.me.client_modules.android.tools.Utilities.getDateToTimeAgo(deck,
				System.currentTimeMillis() - 2 * 3600000L, null));
	}
}
