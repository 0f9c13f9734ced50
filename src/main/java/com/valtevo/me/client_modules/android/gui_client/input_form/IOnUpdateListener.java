/*
 * Callback contract the session calls whenever its shared form data changes.
 */
package com.valtevo.me.client_modules.android.gui_client.input_form;

/**
 * Told when the {@link PostSession} data (picture, login type) changes.
 */
public interface IOnUpdateListener {

	void dataUpdated();
}
