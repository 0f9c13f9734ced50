/*
 * Checks the widget config store in one round trip. Three configs are written: one with every
 * field set, one with only a service ID, and one that is written and then deleted with null. The
 * test then forces a reload and reads them back. The full config must return field by field, the
 * sparse one without an orientation, and the deleted one as the store's missing markers. The last
 * step changes a config that was read back and checks that the store keeps its own value.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * the widgets' configs are kept in the app's files: what is stored is what a load reads
 * back, a config with no shape yet included; null deletes; readers get copies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetConfigStoreTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void configsAreStoredReadBackAndDeleted() {
		// Widget 3 sets every field, so any field that saving or loading drops shows up below as a
		// difference.
		WidgetConfig shown = new WidgetConfig(3);
		shown.setServiceID(7001);
		shown.setCurrentEventIndex(2);
		shown.setServiceIconUrl("http://icons.example/101.png");
		shown.setUpdateCounter(9);
		shown.setLastUpdateEventID("1004");
		shown.setLastUpdateHeadline("Old town guided walk");
		shown.setLastUpdateSnippet("daily at 10:00");
		shown.setLastUpdateDistance("50 yd");
		shown.setLastUpdatePosFrom("Marienplatz");
		shown.setLastUpdatePicUrl("http://pics.example/walk.png");
		shown.setLastInteractionTime(1234567L);
		shown.setLastOrientation(Orientation.VERT);
		WidgetPersistentData.setWidgetConfig(app, 3, shown);
		WidgetConfig chosen = new WidgetConfig(4);
		chosen.setServiceID(7002);
		WidgetPersistentData.setWidgetConfig(app, 4, chosen);
		// Storing widget 5 before passing null checks that null removes an entry that exists, not
		// only one that never did.
		WidgetPersistentData.setWidgetConfig(app, 5, new WidgetConfig(5));
		WidgetPersistentData.setWidgetConfig(app, 5, null);

		// a widget the table doesn't know makes it load the stored configs again
		assertNull(WidgetPersistentData.getOrLoadWidgetConfig(app, 6));
		// These reads come after the reload, so matching toString output means the files keep
		// every field that toString prints.
		WidgetConfig back = WidgetPersistentData.getWidgetConfig(app, 3);
		assertEquals(shown.toString(), back.toString());
		// Each field is also checked through its getter, regardless of what toString prints.
		assertEquals("http://icons.example/101.png", back.getServiceIconUrl());
		assertEquals(9, back.getUpdateCounter());
		assertEquals("1004", back.getLastUpdateEventID());
		assertEquals("Old town guided walk", back.getLastUpdateHeadline());
		assertEquals("daily at 10:00", back.getLastUpdateSnippet());
		assertEquals("50 yd", back.getLastUpdateDistance());
		assertEquals("Marienplatz", back.getLastUpdatePosFrom());
		assertEquals("http://pics.example/walk.png", back.getLastUpdatePicUrl());
		assertEquals(1234567L, back.getLastInteractionTime());
		assertEquals(2, WidgetPersistentData.getCurrentEventIndex(app, 3));
		// Widget 4 never had an orientation, so null must survive the round trip rather than turn
		// into a default.
		assertNull(WidgetPersistentData.getWidgetConfig(app, 4).getLastOrientation());
		assertEquals(7002, WidgetPersistentData.getServiceIDtoWidgetID(app, 4));
		// For the deleted widget 5 the store answers Long.MIN_VALUE for the service and
		// Integer.MIN_VALUE for the event index.
		assertEquals(Long.MIN_VALUE, WidgetPersistentData.getServiceIDtoWidgetID(app, 5));
		assertEquals(Integer.MIN_VALUE, WidgetPersistentData.getCurrentEventIndex(app, 5));
		// Only widgets 3 and 4 remain, so the array has length 2.
		assertEquals(2, WidgetPersistentData.getAllWidgetConfigs(app).length);

		// Changing the config read back must leave the stored service at 7001, so getWidgetConfig
		// hands out a copy rather than the stored object.
		back.setServiceID(1);
		assertEquals(7001, WidgetPersistentData.getServiceIDtoWidgetID(app, 3));
	}
}
