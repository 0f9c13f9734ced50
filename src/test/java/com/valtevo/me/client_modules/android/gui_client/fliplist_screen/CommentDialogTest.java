/*
 * Drives the comment flow on the event list from start to finish. FlipListScreenTest.open brings
 * up event 1005 as a widget click would, and the comment button opens a CommentDialog. Submitting
 * text without a login then leads through the login choice and a nickname dialog before the
 * comment reaches the event. Each step reads the newest dialog through ShadowDialog, so the
 * dialogs must appear in exactly this order. Each test gets its own ScreensApp, which the @After
 * method stops.
 */
package com.valtevo.me.client_modules.android.gui_client.fliplist_screen;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.LoginSelectDialog;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.android.gui_client.social.ValtevoLoginDialog;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The comment dialog (768), as the event list's comment button opens it for an event without
 * comments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentDialogTest {

	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		// Stopping the app after every test keeps its screens and background work from running
		// into the next test.
		app.stop();
	}

	/** the first comment of an event, written in the dialog, with a nickname chosen on the way. */
	@Test
	public void postsTheFirstCommentOfAnEvent() throws Exception {
		app.start();
		FlipListScreen screen = FlipListScreenTest.open(app, "1005");
		final IPushEvent art = app.event("1005");
		// The comment button is tapped only after the event's social info reports it likable, the
		// same wait the like test makes before its tap; app.host.await keeps polling the condition
		// until it holds.
		app.host.await("the social info", new AppHost.Condition() {
			public boolean holds() {
				return art.getSocialInfo().isLikable();
			}
		});
		// Button index 2 is the comment button, following the index list on tapButton.
		FlipListScreenTest.tapButton(app, screen, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommentDialog);
		((EditText) dialog.findViewById(ResourceTranslator.getWidgetId("txt"))).setText("Beautiful colours");
		// No login has been made in this test, and the assertion two lines down expects the login
		// choice to be the next dialog rather than a finished post.
		dialog.findViewById(ResourceTranslator.getWidgetId("but_submit")).performClick();
		// Letting 200 ms pass gives the dialog change time to happen before getLatestDialog is
		// read again.
		app.host.pass(200);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginSelectDialog);
		// Choosing the app's own login leads to the nickname dialog instead of an outside login.
		ShadowDialog.getLatestDialog().findViewById(ResourceTranslator.getWidgetId("but_valtevo_login")).performClick();
		app.host.pass(200);
		// The cast fails the test if the newest dialog is of any other type.
		ValtevoLoginDialog nick = (ValtevoLoginDialog) ShadowDialog.getLatestDialog();
		((EditText) nick.findViewById(ResourceTranslator.getWidgetId("nick_dialog_name"))).setText("Kim");
		// Confirming the nickname completes the login, and only after that does the typed comment
		// reach the event.
		nick.findViewById(ResourceTranslator.getWidgetId("but_ok")).performClick();
		// The wait holds only for exactly one comment carrying the typed text, so a lost comment
		// and a comment posted twice both end in a timeout.
		app.host.await("the comment on the event", new AppHost.Condition() {
			public boolean holds() {
				return art.getSocialInfo().getComments().length == 1
						&& "Beautiful colours".equals(art.getSocialInfo().getComments()[0].getMessage());
			}
		});
	}
}
