/*
 * Foreground tracking for the plugin: every subclassed screen's onResume and onPause feed one
 * shared counter, and hosted screens can call the static hooks directly. The controller turns the
 * counter into a two-valued state and notifies listeners only on transitions. For example, resume
 * A gives count 1, foreground and a notification; resume B gives 2 and no notification; pause A
 * gives 1; pause B gives 0, background and a notification.
 */
package com.valtevo.me.client_modules.android.plugin;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Base of every screen of the plugin. It counts the screens that are visible, so the plugin knows
 * whether it runs in the foreground.
 */
public abstract class ValtevoControlActivity extends Activity {

	/**
	 * Static, so one controller and one count serve every screen in the process.
	 */
	public static final ValtevoForegroundController foreGroundController = new ValtevoForegroundController();

	/**
	 * Called whenever a screen of the plugin (or a screen hosted by one, such as the map) comes to
	 * the front.
	 */
	public static void onResumeCalled() {
		foreGroundController.screenResumed();
	}

	/**
	 * Called whenever a screen of the plugin leaves the front.
	 */
	public static void onPauseCalled() {
		foreGroundController.screenPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeCalled();
	}

	@Override
	protected void onPause() {
		onPauseCalled();
		super.onPause();
	}

	/**
	 * Tells its listeners when the plugin comes to the foreground (state 0) or leaves it (state 1).
	 */
	public static class ValtevoForegroundController {

		public static final byte STATE_FOREGROUND = 0, STATE_BACKGROUND = 1;

		public interface IForegroundListener {
			public void handleForegroundStateChanged(byte oldState, byte nuState);
		}

		private final ArrayList<IForegroundListener> listeners = new ArrayList<IForegroundListener>();
		/**
		 * Resumes not yet matched by a pause; it never goes below zero.
		 */
		private int visibleScreens = 0;
		/**
		 * Starts in background, so the first resume always fires a background-to-foreground
		 * change.
		 */
		private byte state = STATE_BACKGROUND;

		public void addForegroundListener(IForegroundListener listener) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}

		public byte getState() {
			return state;
		}

		synchronized void screenResumed() {
			visibleScreens++;
			setState(STATE_FOREGROUND);
		}

		synchronized void screenPaused() {
			// The guard keeps an unmatched pause from driving the count negative.
			if (visibleScreens > 0) {
				visibleScreens--;
			}
			// A pause at zero calls setState again, but that does nothing because the state is
			// already background.
			if (visibleScreens == 0) {
				setState(STATE_BACKGROUND);
			}
		}

		/**
		 * Called only from the synchronized screen methods, so state changes are serialised on the
		 * controller and listeners run while holding its lock.
		 */
		private void setState(byte nuState) {
			byte oldState = state;
			if (oldState != nuState) {
				state = nuState;
				IForegroundListener[] copy;
				synchronized (listeners) {
					// Snapshot taken under the list lock, so a listener can be added during
					// notification without disturbing the iteration.
					copy = listeners.toArray(new IForegroundListener[listeners.size()]);
				}
				for (IForegroundListener l : copy) {
					l.handleForegroundStateChanged(oldState, nuState);
				}
			}
		}
	}
}
