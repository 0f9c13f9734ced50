/*
 * Static helpers that every plugin screen calls. applyLayout and applyBrandingSpecifics set global
 * GUI state (the density and DefaultOptions.BRANDING) synchronously, while the backend start and
 * stop methods each spawn a named worker thread. The stop path reports back by casting the
 * activity to IShutDownNotifier, so only activities implementing that interface may call it.
 */
package com.valtevo.me.client_modules.android.plugin;

import android.app.Activity;
import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.GuiServiceConfiguration;
import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.HibernateShutdownTrigger;
import com.valtevo.me.client_modules.android.gui_client.IShutDownNotifier;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android.tools.AndroidGuiStorageHandler;
import com.valtevo.me.client_modules.shared.DefaultOptions;

/**
 * What every screen of the plugin asks of it: the layout for the device, the branding, and the
 * start and stop of the backend. The backend is started and stopped off the UI thread, because
 * ValtevoService waits there until the service has started on the UI thread.
 */
public class PluginControl {

	/**
	 * Sizes follow the screen density of the device.
	 */
	public static void applyLayout(Activity a) {
		GuiSettings.setDensity(a.getResources().getDisplayMetrics().density);
	}

	/**
	 * A branding that was stored on the device replaces the built-in one.
	 */
	public static void applyBrandingSpecifics(Activity a) {
		// The storage handler must be initialised with a context before instance() is used on the
		// next line.
		AndroidGuiStorageHandler.init(a);
		DefaultOptions.BRANDING = AndroidGuiStorageHandler.instance().getBranding();
	}

	/**
	 * Starts the backend with the GUI as its client; a running backend just keeps it.
	 */
	public static void startValtevoBackendAsynch(Activity a) {
		// Only the application context is captured, so the worker thread holds no reference to the
		// activity.
		final Context context = a.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ValtevoService.startService(context, new GuiServiceConfiguration());
				// Registered only after startService has returned on this worker thread.
				HibernateShutdownTrigger.registerHibernateShutdownListenerIfNecessary();
			}
		}, "BackendStarter").start();
	}

	/**
	 * Takes the GUI off the backend's clients, which stops the backend if it was the last one, then
	 * tells the activity (an IShutDownNotifier) on its UI thread.
	 */
	public static void stopValtevoBackendAsynch(final Activity a) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocks this worker, not the UI thread, until the GUI client is removed.
				ValtevoService.stopService(false, GuiServiceConfiguration.NAME);
				// The notification is posted back to the UI thread after the blocking stop; it
				// throws ClassCastException if a does not implement IShutDownNotifier.
				a.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((IShutDownNotifier) a).coreShutDownComplete();
					}
				});
			}
		}, "BackendStopper").start();
	}
}
