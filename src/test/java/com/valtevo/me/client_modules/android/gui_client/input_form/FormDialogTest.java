package com.valtevo.me.client_modules.android.gui_client.input_form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreen;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.FormEndpoints;

/**
 * The input form of an event's web action, as the event list opens it (dialog 909).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormDialogTest {

	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/** the form of "Book a place" of the guided walk, open */
	static FormDialog openForm(ScreensApp app) {
		FlipListScreen screen = FlipListScreenTest.open(app, "1004");
		FlipListScreenTest.press(app, screen, KeyEvent.KEYCODE_DPAD_CENTER);
		FlipListScreenTest.choose(app, "Book a place");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FormDialog);
		app.host.pass(300);
		return (FormDialog) dialog;
	}

	/** CONTENT-14: filled in, the form is sent to the action's page in the background. */
	@Test
	public void sendsTheFilledInFormToTheActionsPage() throws Exception {
		app.start();
		final FormDialog form = openForm(app);
		Button submit = (Button) form.findViewById(ResourceTranslator.getWidgetId("but_submit"));
		assertFalse(submit.isEnabled());
		((EditText) form.findViewById(60000)).setText("Kim");
		assertTrue(submit.isEnabled());
		submit.performClick();
		app.host.await("the form at the page", new AppHost.Condition() {
			public boolean holds() {
				return FormEndpoints.posts(app.host.standIn).size() == 1;
			}
		});
		app.host.await("the dialog closed", new AppHost.Condition() {
			public boolean holds() {
				return !form.isShowing();
			}
		});
		List<FormEndpoints.Post> posts = FormEndpoints.posts(app.host.standIn);
		assertEquals("/forms/walk", posts.get(0).path);
		Map<String, String> values = posts.get(0).values;
		assertEquals("Kim", values.get("name"));
		assertEquals("1", values.get("terms"));
		assertTrue(values.get("where").startsWith("48.13"));
		assertEquals("Thank you, your form was received.", ShadowToast.getTextOfLatestToast());
	}
}
