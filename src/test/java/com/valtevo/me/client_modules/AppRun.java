/*
 * Shared steps that bring the app to a known state in job tests, each built on AppHost.await so
 * the main looper and services keep running while waiting. settleProcessStart must come first,
 * because the widget service started at process start must be gone before a screen or the backend
 * is started. launchDeck then opens the launcher screen and, like awaitBackend, waits until the
 * backend service and its client both exist.
 */
package com.valtevo.me.client_modules;

import android.content.Intent;

import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetControlService;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android.tools.AndroidGuiStorageHandler;
import com.valtevo.me.client_modules.shared.PushPluginController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps of an app run that the job tests share.
 */
public class AppRun {

	/** Waits until the process start is over: the widget service found no widget and stopped. */
	public static void settleProcessStart(final AppHost host) {
		host.await("the widget service to stop", new AppHost.Condition() {
			public boolean holds() {
				// The widget service must be gone both by its own instance record and from the
				// host's running map, so its destroy has also run.
				return WidgetControlService.getActiveInstance() == null && ValtevoService.getActiveInstance() == null
						&& host.runningService(WidgetControlService.class) == null;
			}
		});
	}

	/** A user who accepted the EULA before. */
	public static void eulaAccepted() {
		AndroidGuiStorageHandler.init(RuntimeEnvironment.getApplication()).setEulaAccepted(true);
	}

	/** Starts the launcher screen as the launcher does and waits for the backend. */
	public static ActivityController<OverviewScreen> launchDeck(AppHost host) {
		settleProcessStart(host);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), OverviewScreen.class.getName());
		// setup runs create, start and resume with the launcher intent.
		ActivityController<OverviewScreen> deck = Robolectric.buildActivity(OverviewScreen.class, launcher).setup();
		awaitBackend(host);
		return deck;
	}

	public static void awaitBackend(AppHost host) {
		host.await("the backend", new AppHost.Condition() {
			public boolean holds() {
				return ValtevoService.getActiveInstance() != null
						&& ((PushPluginController) PushPluginController.instance()).getTraXClient() != null;
			}
		});
	}

	/**
	 * Casts the shared controller instance, which throws a ClassCastException if the instance is
	 * of another type.
	 */
	public static PushPluginController ppc() {
		return (PushPluginController) PushPluginController.instance();
	}
}
