/*
 * Supplies a header per activity; PluginOptions holds the factory in use, which by default builds
 * a SocialLocationHeader.
 */
package com.valtevo.me.client_modules.android.plugin;

import android.app.Activity;

/**
 * Creates the header of a screen; may return null for no header.
 */
public interface IHeaderFactory {

	public IHeader createHeader(Activity a);
}
