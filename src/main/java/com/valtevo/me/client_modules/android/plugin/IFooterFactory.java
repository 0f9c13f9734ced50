/*
 * Lets a plugin give each activity its own footer, or none at all.
 */
package com.valtevo.me.client_modules.android.plugin;

import android.app.Activity;

/**
 * Creates the footer of a screen; may return null for no footer.
 */
public interface IFooterFactory {

	public IFooter createFooter(Activity a);
}
