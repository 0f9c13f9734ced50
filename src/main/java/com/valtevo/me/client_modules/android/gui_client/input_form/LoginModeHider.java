/*
 * Registered as a session listener, it checks on each update whether the session's login type is
 * one of the field's required logins, and shows or collapses the row. cleanUp unregisters it and
 * drops the row, after which updates are ignored.
 */
package com.valtevo.me.client_modules.android.gui_client.input_form;

import android.view.View;

import com.valtevo.me.client_modules.shared.gui.input_form.IInputFormField;

/**
 * Shows a form row only while the login type chosen in the {@link PostSession} is one of the
 * field's required logins.
 */
class LoginModeHider implements IOnUpdateListener, ICleanUpAbles {

	private final IInputFormField field;
	private View row;

	public LoginModeHider(IInputFormField field, View row) {
		this.field = field;
		this.row = row;
	}

	public void dataUpdated() {
		final View rowCopy = row;
		if (rowCopy == null) {
			// already cleaned up
			return;
		}
		byte[] requiredLogins = field.getRequiredLogins();
		byte loginType = PostSession.getLoginType();
		boolean show = false;
		// Stops at the first match; an empty list of required logins keeps the row hidden.
		for (int i = 0; !show && i < requiredLogins.length; i++) {
			show = requiredLogins[i] == loginType;
		}
		// GONE rather than INVISIBLE, so a hidden row takes no space in the form.
		rowCopy.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void cleanUp() {
		PostSession.removeOnUpdateListener(this);
		row = null;
	}
}
