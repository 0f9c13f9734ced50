/*
 * Extends MapApp with a list of activity controllers that mirrors the Android back stack for the
 * location picker. startPicker resolves the picker's action and pushes the picker; choose and next
 * push whatever screen the top one started, after pausing and stopping the screen below. back pops
 * the top screen once it is finishing and hands its result to the one beneath; answer pops down to
 * the picker and returns the picker's result. A parallel list keeps, for each stack entry, the
 * start that opened it.
 */
package com.valtevo.me.client_modules.android.social_location.ils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapApp;
import com.valtevo.me.client_modules.android.social_location.ils.main_screen.IlsMain;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * The running app (see MapApp) with the location picker started by another app, and the screens
 * the user opens from it, one over the other, as Android stacks them.
 */
public class IlsApp extends MapApp {

	/** the action another app starts the picker with (the manifest's) */
	public static final String PICK_ACTION = "com.valtevo.me.client_modules.android.social_location.ils.PICK_LOCATION";

	/**
	 * Controllers in start order, the last one on top; index i here matches index i in starts.
	 */
	private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * The start that opened each stack entry; it is null for the picker, which no screen on the
	 * stack started.
	 */
	private final ArrayList<ShadowActivity.IntentForResult> starts = new ArrayList<ShadowActivity.IntentForResult>();

	@Override
	public void stop() {
		// Closes from the top down, so each screen goes before the screen that started it.
		for (int i = stack.size() - 1; i >= 0; i--) {
			close(i);
		}
		super.stop();
	}

	/**
	 * The entry leaves the stack before the lifecycle calls, so a RuntimeException from a screen
	 * that is already destroyed still leaves the stack consistent.
	 */
	private void close(int i) {
		try {
			stack.remove(i).pause().stop().destroy();
		} catch (RuntimeException alreadyGone) {
			// finished and destroyed by the app
		}
	}

	/** Another app starts the picker for a result, with the picker's action. */
	public IlsMain startPicker() {
		Intent pick = new Intent(PICK_ACTION);
		ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0);
		// A null from resolveActivity, meaning nothing handles the action, fails here with a
		// NullPointerException; this means the manifest's intent filter is tested too.
		assertEquals(IlsMain.class.getName(), found.activityInfo.name);
		stack.add(Robolectric.buildActivity(IlsMain.class, pick.setClassName(found.activityInfo.packageName, found.activityInfo.name)).setup());
		starts.add(null);
		host.pass(200);
		return (IlsMain) top();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** The user presses the view of the top screen; the screen it starts comes up over it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T choose(String view) throws Exception {
		top().findViewById(ResourceTranslator.getWidgetId(view)).performClick();
		return (T) next();
	}

	/** The screen the top one started comes up over it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T next() throws Exception {
		ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
		host.pass(100);
		ShadowActivity.IntentForResult started = shadowOf(under.get()).getNextStartedActivityForResult();
		assertTrue(under.get().getClass().getSimpleName() + " started no screen", started != null);
		// The covered screen is paused and stopped but kept; back restarts and resumes it.
		under.pause().stop();
		// The class is loaded by the component name in the started intent, so next works only for
		// explicit intents.
		stack.add(Robolectric.buildActivity((Class<T>) Class.forName(started.intent.getComponent().getClassName()), started.intent).setup());
		starts.add(started);
		later(1000);
		return (T) top();
	}

	/** The top screen closes (it finishes itself); the one under it comes back, with its result. */
	public Activity back() {
		final Activity closing = top();
		host.await(closing.getClass().getSimpleName() + " to close", new AppHost.Condition() {
			public boolean holds() {
				return closing.isFinishing();
			}
		});
		// The start record is popped together with its screen, so both lists keep the same length.
		ShadowActivity.IntentForResult started = starts.remove(starts.size() - 1);
		close(stack.size() - 1);
		ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
		// A request code below 0 marks a plain startActivity, and then no result is delivered.
		if (started.requestCode >= 0) {
			shadowOf(under.get()).receiveResult(started.intent, shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
		}
		under.restart().resume();
		later(200);
		return under.get();
	}

	/** Back to the picker, which answers: its result code and data. */
	public Intent answer(int resultCode) {
		// Each back waits for the top screen to finish, so every screen above the picker must
		// close itself; the picker's null start is never reached here.
		while (!(top() instanceof IlsMain)) {
			back();
		}
		assertTrue(top().isFinishing());
		assertEquals(resultCode, shadowOf(top()).getResultCode());
		Intent result = shadowOf(top()).getResultIntent();
		// The picker also leaves the stack, so a following startPicker begins with an empty stack.
		close(stack.size() - 1);
		starts.remove(starts.size() - 1);
		return result;
	}

	/** A finger taps the screen's list (field listView) on its row. */
	public void tapRow(Activity screen, IDynamicListRow wanted) throws Exception {
		// Rows are laid out from y 0 by their heights, and rows are matched by identity. For
		// example, with rows of 80 and 60, a tap on the second row lands at y 80 + 30 = 110,
		// centred across the view.
		int y = 0;
		for (IDynamicListRow row : list(screen).getRows()) {
			if (row == wanted) {
				// The tap goes to the first child of content_spacer, and y counts from that
				// child's top.
				View host = ((ViewGroup) screen.findViewById(ResourceTranslator.getWidgetId("content_spacer"))).getChildAt(0);
				tap(host, host.getWidth() / 2, y + row.getHeight(false) / 2);
				return;
			}
			y += row.getHeight(false);
		}
		throw new AssertionError("no such row");
	}

	/**
	 * getDeclaredField looks only in the screen's own class, so a listView declared in a
	 * superclass throws NoSuchFieldException.
	 */
	public static DynamicListView list(Activity screen) throws Exception {
		java.lang.reflect.Field f = screen.getClass().getDeclaredField("listView");
		f.setAccessible(true);
		return (DynamicListView) f.get(screen);
	}
}
