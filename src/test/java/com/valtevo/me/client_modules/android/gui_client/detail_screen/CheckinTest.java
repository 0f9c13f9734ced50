package com.valtevo.me.client_modules.android.gui_client.detail_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.CheckinBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.EventBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.social.FacebookLoginDialog;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.friends_page.FriendCheckinRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.gui.social.ICheckinAttendInfo;
import com.valtevo.me.client_modules.shared.gui.social.ICheckinInfo;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.social.Login;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Checking in at an event: its detail page's check-in row, the check-in screen and the list of
 * check-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckinTest {

	/**
	 * A fresh app for each test instance; stop() after each test tears it down.
	 */
	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/** the detail page's row of the given renderer */
	static <T extends IDynamicListRow> T row(DetailScreen screen, Class<T> renderer) {
		for (IDynamicListRow row : DetailScreenTest.rows(screen)) {
			if (renderer.isInstance(row)) {
				return renderer.cast(row);
			}
		}
		throw new AssertionError("no " + renderer.getSimpleName());
	}

	static View checkinRow(DetailScreen screen) {
		return ScreensApp.viewOf(row(screen, CheckinBlockRenderer.class));
	}

	static EventBlockRenderer attendRow(DetailScreen screen) {
		return row(screen, EventBlockRenderer.class);
	}

	/**
	 * Only VISIBLE counts, so INVISIBLE and GONE both give false; an id the row lacks makes
	 * findViewById return null and the call fail.
	 */
	static boolean shown(View row, String id) {
		return row.findViewById(ResourceTranslator.getWidgetId(id)).getVisibility() == View.VISIBLE;
	}

	/**
	 * the check-in row asks to log in first; logged in, the button is there near the
	 * event, and 3 km away (more than 2500 m) the row says why not instead.
	 */
	@Test
	public void checkinRowFollowsTheLoginAndTheDistance() throws Exception {
		app.start();
		final DetailScreen screen = DetailScreenTest.open(app, "1004");
		View row = checkinRow(screen);
		// Logged out, the row shows its not-logged-in content.
		assertTrue(shown(row, "row_content_not_logged_in"));
		row.findViewById(ResourceTranslator.getWidgetId("row_login")).performClick();
		app.host.pass(100);
		assertTrue(ShadowDialog.getLatestDialog() instanceof FacebookLoginDialog);
		// The dialog only shows that the login button works; the login itself goes through
		// facebookLogin().
		ShadowDialog.getLatestDialog().dismiss();

		app.facebookLogin();
		app.host.await("the check-in button", new AppHost.Condition() {
			public boolean holds() {
				View row = checkinRow(screen);
				return shown(row, "row_content_logged_in") && shown(row, "row_checkin");
			}
		});
		// Being shown is not enough: the button must also take clicks.
		assertTrue(checkinRow(screen).findViewById(ResourceTranslator.getWidgetId("row_checkin")).isEnabled());

		// 0.0276 degrees north of the start is about 3.07 km, past the 2500 m limit.
		app.moveTo(48.165, 11.5755);
		app.host.await("the reason instead of the button", new AppHost.Condition() {
			public boolean holds() {
				View row = checkinRow(screen);
				return !shown(row, "row_checkin") && shown(row, "no_checkin_info");
			}
		});
		checkinRow(screen).findViewById(ResourceTranslator.getWidgetId("no_checkin_info")).performClick();
		// Tapping the reason shows the too-far-away string as a toast.
		assertEquals(ResourceTranslator.getString(screen, "too_far_away_to_checkin"), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * checks in from the row's button with a message; then the row says so,
	 * and the list of check-ins (the row's click) shows one's own check-in.
	 */
	@Test
	public void checksInAndListsTheCheckins() throws Exception {
		app.start();
		// Logged in before the page opens, so the button can appear without the row first showing
		// the login.
		app.facebookLogin();
		final DetailScreen detail = DetailScreenTest.open(app, "1004");
		app.host.await("the check-in button", new AppHost.Condition() {
			public boolean holds() {
				return shown(checkinRow(detail), "row_checkin");
			}
		});
		// The button starts CheckinScreen, and follow() opens it.
		checkinRow(detail).findViewById(ResourceTranslator.getWidgetId("row_checkin")).performClick();
		CheckinScreen checkin = app.follow(detail);
		((EditText) checkin.findViewById(ResourceTranslator.getWidgetId("txt"))).setText("Meeting the group");
		checkin.findViewById(ResourceTranslator.getWidgetId("but_submit")).performClick();
		// The event object is read once; the wait then polls its social info until the check-in is
		// recorded, before the row is looked at.
		final IPushEvent walk = app.event("1004");
		app.host.await("the check-in", new AppHost.Condition() {
			public boolean holds() {
				return walk.getSocialInfo().isCheckedIn() == 1;
			}
		});
		app.host.await("the row saying so", new AppHost.Condition() {
			public boolean holds() {
				View row = checkinRow(detail);
				return shown(row, "row_ci_you") && !shown(row, "row_checkin");
			}
		});

		// A click on the row itself, not on its button, opens the check-ins list.
		checkinRow(detail).performClick();
		final CheckinsListScreen list = app.follow(detail);
		View header = list.findViewById(ResourceTranslator.getWidgetId("header_spacer"));
		assertEquals("Checkins for: Old town guided walk",
				((TextView) header.findViewById(ResourceTranslator.getWidgetId("text"))).getText().toString());
		// checked in: one's own check-in on top, no check-in button
		assertEquals(View.GONE, list.findViewById(ResourceTranslator.getWidgetId("checkin_row")).getVisibility());
		app.host.await("the own check-in", new AppHost.Condition() {
			public boolean holds() {
				// The loop answers from the first attend-info row it meets, so one's own check-in
				// must be that row.
				for (IDynamicListRow row : rows(list)) {
					if (row instanceof FriendCheckinRow && ((FriendCheckinRow) row).getData() instanceof ICheckinAttendInfo) {
						return "Meeting the group".equals(((ICheckinAttendInfo) ((FriendCheckinRow) row).getData()).getUserCheckinComment());
					}
				}
				return false;
			}
		});

		// an event no longer known (its channel gone) leaves the list empty instead of failing
		Intent gone = new Intent(list, CheckinsListScreen.class);
		// Service id -5 belongs to no channel; the extras use the screen's own keys, and the
		// screen is opened directly instead of followed.
		gone.putExtra(CheckinsListScreen.EXTRA_KEY_SERVICE, -5L);
		gone.putExtra(CheckinsListScreen.EXTRA_KEY_EVENT, "1004");
		gone.putExtra(CheckinsListScreen.EXTRA_KEY_CHECKINS, true);
		assertEquals(0, rows(app.open(CheckinsListScreen.class, gone)).length);
	}

	/**
	 * the check-ins list of the market, where a friend checked in: the friend's
	 * check-in, and the check-in button for oneself.
	 */
	@Test
	public void listsTheFriendsCheckins() throws Exception {
		app.start();
		app.facebookLogin();
		final DetailScreen detail = DetailScreenTest.open(app, "place-viktualienmarkt");
		app.host.await("the check-in row", new AppHost.Condition() {
			public boolean holds() {
				return shown(checkinRow(detail), "row_checkin");
			}
		});
		checkinRow(detail).performClick();
		final CheckinsListScreen list = app.follow(detail);
		View header = list.findViewById(ResourceTranslator.getWidgetId("header_spacer"));
		assertEquals("Checkins for: Viktualienmarkt",
				((TextView) header.findViewById(ResourceTranslator.getWidgetId("text"))).getText().toString());
		// Not checked in here, so the list offers the check-in button.
		assertEquals(View.VISIBLE, list.findViewById(ResourceTranslator.getWidgetId("checkin_row")).getVisibility());
		app.host.await("Bea's check-in", new AppHost.Condition() {
			public boolean holds() {
				for (IDynamicListRow row : rows(list)) {
					// The first check-in-info row answers, and its user id must be the friend's,
					// 100002.
					if (row instanceof FriendCheckinRow && ((FriendCheckinRow) row).getData() instanceof ICheckinInfo) {
						return "100002".equals(((ICheckinInfo) ((FriendCheckinRow) row).getData()).getUserId());
					}
				}
				return false;
			}
		});
	}

	/**
	 * logged out, the attend row without dates is hidden; logged in, it shows, its RSVP
	 * button opens the choices, and the answer reaches the wall and shows in the row.
	 */
	@Test
	public void attendsFromTheRsvpButton() throws Exception {
		app.start();
		// Opened a first time while logged out; that screen stays open and stop() closes it with
		// the rest.
		assertTrue(attendRow(DetailScreenTest.open(app, "1004")).isHidden());
		app.facebookLogin();
		final DetailScreen detail = DetailScreenTest.open(app, "1004");
		app.host.await("the RSVP button", new AppHost.Condition() {
			public boolean holds() {
				return !attendRow(detail).isHidden() && shown(ScreensApp.viewOf(attendRow(detail)), "row_rsvp");
			}
		});
		ScreensApp.viewOf(attendRow(detail)).findViewById(ResourceTranslator.getWidgetId("row_rsvp")).performClick();
		app.host.pass(100);
		// Picks the first of the RSVP choices in the alert dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The local Facebook contact's token names the user when asking the wall for activities.
		final String token = ((Login) PushPluginController.instance().getSocialController().getLocalFbContact()).getAccessToken();
		app.host.await("the answer on the wall", new AppHost.Condition() {
			public boolean holds() {
				try {
					// The wall must hold exactly one attend, for 1004, with type 1; holds() cannot
					// throw checked exceptions, so network and JSON failures are rethrown as
					// AssertionError.
					JSONArray attends = new JSONObject(app.wall("userActivities", "at=" + token)).getJSONArray("attends");
					return attends.length() == 1 && "1004".equals(attends.getJSONObject(0).getString("id"))
							&& attends.getJSONObject(0).getInt("type") == 1;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
		app.host.await("the row saying yes", new AppHost.Condition() {
			public boolean holds() {
				TextView status = (TextView) ScreensApp.viewOf(attendRow(detail)).findViewById(ResourceTranslator.getWidgetId("row_attend_status"));
				// The status becomes visible and reads the yes string once the answer is back.
				return status.getVisibility() == View.VISIBLE
						&& ResourceTranslator.getString(detail, "details_row_attend_type_yes").equals(status.getText().toString());
			}
		});
	}

	/**
	 * listView is private to CheckinsListScreen; any reflection failure fails the test.
	 */
	static IDynamicListRow[] rows(CheckinsListScreen screen) {
		try {
			java.lang.reflect.Field f = CheckinsListScreen.class.getDeclaredField("listView");
			f.setAccessible(true);
			return ((DynamicListView) f.get(screen)).getRows();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
