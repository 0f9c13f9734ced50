/*
 * A single callback, coreShutDownComplete, tells the screen that the backend has shut down.
 */
package com.valtevo.me.client_modules.android.gui_client;

/**
 * A screen that is told, on the UI thread, when the backend has shut down.
 */
public interface IShutDownNotifier {

	public void coreShutDownComplete();
}
