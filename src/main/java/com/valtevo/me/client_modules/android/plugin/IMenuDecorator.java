/*
 * Hook pair that wraps a screen's own menu items; the default decorator in PluginOptions adds
 * nothing in either call.
 */
package com.valtevo.me.client_modules.android.plugin;

import android.app.Activity;
import android.view.Menu;

/**
 * Adds a plugin's items before and after the items of a screen's options menu.
 */
public interface IMenuDecorator {

	public void preAddMenuItems(Menu menu, Activity a);

	public void postAddMenuItems(Menu menu, Activity a);
}
