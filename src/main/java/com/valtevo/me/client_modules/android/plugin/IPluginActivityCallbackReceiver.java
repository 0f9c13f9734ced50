/*
 * Callbacks a plugin receives for each screen's life cycle, its key presses and its dialog
 * creation. PluginOptions holds no receiver by default, so getCallbackReceiver returns null unless
 * one is set.
 */
package com.valtevo.me.client_modules.android.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

/**
 * Lets a plugin follow the life cycle of every screen and add its own keys and dialogs.
 */
public interface IPluginActivityCallbackReceiver {

	public void handleActivityCreated(Activity a);

	public void handleActivityResumed(Activity a);

	public void handleActivityPaused(Activity a);

	public void handleActivityStopped(Activity a);

	public void handleActivityDestroyed(Activity a);

	public boolean handlePostOnKeyDown(Activity a, int keyCode, KeyEvent event);

	public Dialog handleOnCreateDialog(Activity a, int id);
}
