package com.valtevo.me.client_modules.shared.gui;

/**
 * Told when a registration sent to the server (a preview code, say) has been answered.
 */
public interface IRegistrationListener {

	/**
	 * @param error
	 *            null or empty on success, else the server's error text
	 */
	public void registrationComplete(String error);
}
