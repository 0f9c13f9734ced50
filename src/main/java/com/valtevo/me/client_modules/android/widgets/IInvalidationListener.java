/*
 * Callback interface with a single notification for repaint requests.
 */
package com.valtevo.me.client_modules.android.widgets;

/**
 * Told when something it shows has changed and must be painted again.
 */
public interface IInvalidationListener {

	public void invalidated();
}
