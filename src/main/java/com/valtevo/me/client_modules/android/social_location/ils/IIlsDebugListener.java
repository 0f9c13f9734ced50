/*
 * Single-method sink for readable diagnostic text; the implementation decides how to show it.
 */
package com.valtevo.me.client_modules.android.social_location.ils;

/**
 * Gets the session's messages about data that arrived (see IlsSessionController.setIlsDebugListener).
 */
public interface IIlsDebugListener {

	public void showDebugMessage(String message);
}
