/*
 * Runs without ScreensApp or its servers. It turns on the accessibility manager through its
 * shadow, opens an InfoScreen, then the widget configuration screen for widget 7, and sends
 * DPAD_DOWN to its first row. Of all the events the manager sent, exactly one must come from
 * LoadingRow: a focus event with the app's package and the provider's text.
 */
package com.valtevo.me.client_modules.android.gui_client.accessibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.valtevo.me.client_modules.android.gui_client.InfoScreen;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.widget.config_screen.LoadingRow;
import com.valtevo.me.client_modules.android.gui_client.widget.config_screen.WidgetConfigScreen;
import com.valtevo.me.client_modules.shared.StringProvider;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * with a screen reader on, the list row that takes the focus is told to it through
 * Android's accessibility manager: in the widget's configuration, the row that shows the channels
 * are loading says so.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {

	@Test
	public void theFocusedRowIsToldToTheScreenReader() {
		Context context = RuntimeEnvironment.getApplication();
		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Without this the manager counts as off, and views send no events.
		shadowOf(manager).setEnabled(true);
		// an app screen was open before in this process
		Robolectric.buildActivity(InfoScreen.class).setup();
		// the home screen asks to configure a new widget; the backend is not up, so the channels load
		ActivityController<WidgetConfigScreen> config = Robolectric.buildActivity(WidgetConfigScreen.class,
				new Intent().putExtra(WidgetConfigScreen.EXTRA_KEY_WIDGET_ID, 7)).setup();
		ViewGroup content = (ViewGroup) config.get().findViewById(ResourceTranslator.getWidgetId("widget_content_spacer"));
		// The key goes to the first child of the content spacer, moving the focus onto the loading
		// row.
		content.getChildAt(0).onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));

		// besides the events of Android's own views
		ArrayList<AccessibilityEvent> rows = new ArrayList<AccessibilityEvent>();
		for (AccessibilityEvent e : shadowOf(manager).getSentAccessibilityEvents()) {
			// Android's own views also send events, so only those whose class name is LoadingRow's
			// count.
			if (LoadingRow.class.getName().equals(e.getClassName())) {
				rows.add(e);
			}
		}
		assertEquals(1, rows.size());
		AccessibilityEvent told = rows.get(0);
		assertEquals(AccessibilityEvent.TYPE_VIEW_FOCUSED, told.getEventType());
		assertEquals(context.getPackageName(), told.getPackageName());
		// Compared with what StringProvider returns for id 84 rather than with a literal, so the
		// check holds whatever text the provider serves.
		assertEquals(StringProvider.instance().getString((short) 84), told.getText().get(0).toString());
		// Only the configuration screen is closed; this test has no ScreensApp to stop.
		config.pause().stop().destroy();
	}
}
