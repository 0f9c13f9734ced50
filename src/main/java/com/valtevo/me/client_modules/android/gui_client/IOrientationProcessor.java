/*
 * A single callback, orientationChanged, passes each new compass bearing as a float.
 */
package com.valtevo.me.client_modules.android.gui_client;

/**
 * Receives the compass bearing of the device.
 */
public interface IOrientationProcessor {

	public void orientationChanged(float bearing);
}
