/*
 * Posts four comments to the wall server as another phone, opens event 1004's detail screen, taps
 * its last row and follows into the comment screen. It waits for the first page of three, draws
 * the list so that reaching its end loads the fourth, and writes a comment of its own through the
 * login choice and nickname dialogs. It then taps the second row's right edge and checks that
 * comment is gone. The helpers read the screen's private list to get its rows.
 */
package com.valtevo.me.client_modules.android.gui_client.comment_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.LoginSelectDialog;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.DetailScreen;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.DetailScreenTest;
import com.valtevo.me.client_modules.android.gui_client.social.ValtevoLoginDialog;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.gui.social.IEventComment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The comments of an event, as its detail screen's comments row opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentScreenTest {

	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * Keeps only CommentRow rows, in list order, skipping any other kind of row the list holds.
	 */
	static ArrayList<CommentRow> commentRows(CommentScreen screen) {
		ArrayList<CommentRow> ret = new ArrayList<CommentRow>();
		for (IDynamicListRow row : list(screen).getRows()) {
			if (row instanceof CommentRow) {
				ret.add((CommentRow) row);
			}
		}
		return ret;
	}

	static DynamicListView list(CommentScreen screen) {
		try {
			// listView is private to CommentScreen; any reflection failure fails the test as an
			// AssertionError.
			java.lang.reflect.Field f = CommentScreen.class.getDeclaredField("listView");
			f.setAccessible(true);
			return (DynamicListView) f.get(screen);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * the comments of the guided walk: the first page, more when the list reaches its
	 * end, a comment of one's own (with a nickname chosen on the way), and another's marked as spam.
	 */
	@Test
	public void listsLoadsMorePostsAndMarksSpam() throws Exception {
		app.start();
		for (int i = 1; i <= 4; i++) {
			// '+' reads as a space on the server, so the messages are Lovely walk 1 to 4.
			app.wall("comment", "un=bea-phone&lt=1&nick=Bea&id=1004&msg=Lovely+walk+" + i);
		}
		DetailScreen detail = DetailScreenTest.open(app, "1004");
		IDynamicListRow[] rows = DetailScreenTest.rows(detail);
		// The comments row is the last row of the detail page.
		DetailScreenTest.tapRow(app, detail, rows[rows.length - 1]);
		final CommentScreen screen = app.follow(detail);
		app.host.await("the first comments", new AppHost.Condition() {
			public boolean holds() {
				return commentRows(screen).size() == 3;
			}
		});
		// the list shows its end: the rest comes
		app.settle(screen);
		app.host.await("all comments", new AppHost.Condition() {
			public boolean holds() {
				return commentRows(screen).size() == 4;
			}
		});

		((EditText) screen.findViewById(ResourceTranslator.getWidgetId("txt"))).setText("Joining tomorrow");
		// Submitting while not logged in brings up the login choice instead of sending.
		screen.findViewById(ResourceTranslator.getWidgetId("but_submit")).performClick();
		app.host.pass(200);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginSelectDialog);
		ShadowDialog.getLatestDialog().findViewById(ResourceTranslator.getWidgetId("but_valtevo_login")).performClick();
		app.host.pass(200);
		ValtevoLoginDialog nick = (ValtevoLoginDialog) ShadowDialog.getLatestDialog();
		((EditText) nick.findViewById(ResourceTranslator.getWidgetId("nick_dialog_name"))).setText("Kim");
		// Confirming the nickname sends the waiting comment, which then shows on top as the fifth
		// row.
		nick.findViewById(ResourceTranslator.getWidgetId("but_ok")).performClick();
		app.host.await("the own comment", new AppHost.Condition() {
			public boolean holds() {
				ArrayList<CommentRow> rows = commentRows(screen);
				return rows.size() == 5 && "Joining tomorrow".equals(((IEventComment) rows.get(0).getData()).getMessage());
			}
		});

		app.settle(screen);
		// The row just under one's own comment; its text is kept so the test can check afterwards
		// that it is gone.
		CommentRow spam = commentRows(screen).get(1);
		String spamText = ((IEventComment) spam.getData()).getMessage();
		View host = ((ViewGroup) screen.findViewById(ResourceTranslator.getWidgetId("content_spacer"))).getChildAt(0);
		// y adds up the heights of the rows above the target, so with the list unscrolled it is
		// the target's top; the tap then goes 10 px in from the right edge at the row's middle,
		// which this test expects to mark the row as spam.
		int y = 0;
		for (IDynamicListRow row : list(screen).getRows()) {
			if (row == spam) {
				break;
			}
			y += row.getHeight(false);
		}
		app.tap(host, host.getWidth() - 10, y + spam.getHeight(false) / 2);
		// Back to four rows once the marked comment is dropped.
		app.host.await("the spam gone", new AppHost.Condition() {
			public boolean holds() {
				return commentRows(screen).size() == 4;
			}
		});
		for (CommentRow row : commentRows(screen)) {
			assertTrue(!spamText.equals(((IEventComment) row.getData()).getMessage()));
		}
		assertEquals(4, commentRows(screen).size());
	}
}
