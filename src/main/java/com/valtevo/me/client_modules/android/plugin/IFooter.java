/*
 * A plugin footer's view, plus the lifecycle calls a screen passes on to it: onResume, onPause and
 * finally cleanUp.
 */
package com.valtevo.me.client_modules.android.plugin;

import android.view.View;

/**
 * A footer that a plugin puts below every screen (into the view footer_spacer).
 */
public interface IFooter {

	public View getView();

	public void onResume();

	public void onPause();

	public void cleanUp();
}
