/*
 * Tests the detail screen opened for a City News event: its rows, the intents its action rows
 * start, and the rating stars. open() builds the same intent the app uses, with extras serviceId
 * and startEvent, starts the screen through ScreensApp and settles it. The other helpers reach the
 * FlipView and the rows of its centered page, and tap a row by adding up row heights from the
 * header down. Each test starts the app first and stops it after.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.android.gui_client.ValtevoBrowser;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The event detail screen as the deck's result list, the map's markers and the notifications
 * open it (serviceId, startEvent).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreenTest {

	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/** the detail screen of a City News event, as the app opens it */
	public static DetailScreen open(ScreensApp app, String eventId) {
		// Named by class, carrying the channel's id and the event to show first.
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), DetailScreen.class.getName());
		intent.putExtra("serviceId", app.news().getID());
		intent.putExtra("startEvent", eventId);
		DetailScreen screen = app.open(DetailScreen.class, intent);
		// Settled so the rows are laid out and have heights before a test reads or taps them.
		app.settle(screen);
		return screen;
	}

	public static FlipView flipView(DetailScreen screen) {
		// The FlipView is the first child of the content spacer.
		return (FlipView) ((ViewGroup) screen.findViewById(ResourceTranslator.getWidgetId("content_spacer"))).getChildAt(0);
	}

	public static IDynamicListRow[] rows(DetailScreen screen) {
		// Only the centered page counts, so after a flip the rows are those of the new event.
		return ((ContentBlockPage) flipView(screen).getCurrentlyCenteredPage()).list.getRows();
	}

	/** taps the row in the middle */
	public static void tapRow(ScreensApp app, DetailScreen screen, IDynamicListRow row) {
		FlipView fv = flipView(screen);
		// y starts below the header and adds each row above the target; with a 50 px header and
		// rows of 80 and 60 px above a 40 px row, the tap lands at 50 + 140 + 20 = 210, halfway
		// across. The page must be unscrolled for this to hit.
		int y = (int) ResourceTranslator.getDimension(screen, "detail_screen_header_height");
		for (IDynamicListRow r : rows(screen)) {
			if (r == row) {
				break;
			}
			y += r.getHeight(false);
		}
		app.tap(fv, fv.getWidth() / 2, y + row.getHeight(false) / 2);
	}

	/**
	 * opens at the start event, one row per content block (the comments row
	 * with the wall's comments once they are in), flips on.
	 */
	@Test
	public void opensAtTheStartEventWithARowPerContentBlock() throws Exception {
		app.start();
		// Posted before the screen opens, so the comments row has one to show.
		app.wall("comment", "un=bea-phone&lt=1&nick=Bea&id=1004&msg=See+you+there");
		final DetailScreen screen = open(app, "1004");
		assertEquals("1004", screen.getDisplayedEvent().getID());
		StringBuilder kinds = new StringBuilder();
		for (IDynamicListRow row : rows(screen)) {
			// CheckinBlockRenderer becomes Checkin, and so on, giving one word per row.
			kinds.append(row.getClass().getSimpleName().replace("BlockRenderer", "")).append(' ');
		}
		// Nine rows, with the comments row at index 8.
		assertEquals("Details Review Action Action Action Address Checkin Event Comments ", kinds.toString());
		// Opening an event marks it read.
		assertTrue(app.event("1004").getRead());
		app.host.await("the comment in its row", new AppHost.Condition() {
			public boolean holds() {
				View comments = ScreensApp.viewOf(rows(screen)[8]);
				return "1 comment".equals(((TextView) comments.findViewById(ResourceTranslator.getWidgetId("row_content"))).getText().toString())
						&& "See you there".equals(((TextView) comments.findViewById(ResourceTranslator.getWidgetId("row_comment_latest"))).getText().toString());
			}
		});

		// Right flips to 1005, which is then marked read too.
		flipView(screen).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		app.settle(screen);
		assertEquals("1005", screen.getDisplayedEvent().getID());
		assertTrue(app.event("1005").getRead());
	}

	/** the web, call and mail rows open the browser, the dialer and the mail chooser. */
	@Test
	public void actionRowsOpenTheBrowserTheDialerAndTheMailChooser() throws Exception {
		app.start();
		DetailScreen screen = open(app, "1004");
		IDynamicListRow[] rows = rows(screen);

		// rows[2] to rows[4] are the three Action rows: web, call and mail.
		tapRow(app, screen, rows[2]);
		Intent web = app.started(screen);
		assertEquals(ValtevoBrowser.class.getName(), web.getComponent().getClassName());
		// Each default differs from the expected value, so a missing extra fails.
		assertEquals(1, web.getByteExtra("loadMode", (byte) 0));
		assertEquals(app.news().getID(), web.getLongExtra("actionServiceID", -1));
		assertEquals("1004", web.getStringExtra("actionEventID"));
		assertEquals(0, web.getIntExtra("actionIndex", -1));

		tapRow(app, screen, rows[3]);
		Intent dial = app.started(screen);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:+49897654321"), dial.getData());

		tapRow(app, screen, rows[4]);
		Intent chooser = app.started(screen);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent as its EXTRA_INTENT.
		Intent mail = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Old town guided walk", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://tours.example/forms/walk"));
	}

	/** a review of 4 out of 5 shows four full stars and an empty one. */
	@Test
	public void reviewRowDrawsTheRatingInStars() throws Exception {
		app.start();
		DetailScreen screen = open(app, "1004");
		Bitmap stars = ((BitmapDrawable) ((ImageView) screen.findViewById(
				ResourceTranslator.getWidgetId("row_image_ratings"))).getDrawable()).getBitmap();
		Bitmap full = ((BitmapDrawable) screen.getResources().getDrawable(
				ResourceTranslator.getDrawableId("aq_ratingstar_full"))).getBitmap();
		Bitmap empty = ((BitmapDrawable) screen.getResources().getDrawable(
				ResourceTranslator.getDrawableId("aq_ratingstar_empty"))).getBitmap();
		int w = full.getWidth();
		int h = full.getHeight();
		// Five stars side by side, each as wide as the full star's bitmap; with w = 20 the strip
		// is 100 px, and the centers checked are x = 70 for the fourth star and x = 90 for the
		// fifth.
		assertEquals(5 * w, stars.getWidth());
		assertEquals(full.getPixel(w / 2, h / 2), stars.getPixel(3 * w + w / 2, h / 2));
		assertEquals(empty.getPixel(w / 2, h / 2), stars.getPixel(4 * w + w / 2, h / 2));
	}
}
