/*
 * Callback contract for screen power changes; it receives the context and whether the display is
 * now on.
 */
package com.valtevo.me.client_modules.android.service;

import android.content.Context;

/**
 * Told by ScreenOnOffReceiver when the screen goes on or off.
 */
public interface ScreenOnOffListener {

	public void screenStateChanged(Context context, boolean nowOn);
}
