/*
 * Receives a server string with its id, so one waiter can tell several pending strings apart.
 */
package com.valtevo.me.client_modules.shared.gui;

/**
 * Waits for a string that the server delivers by id.
 */
public interface IStringWaiter {

	public void handleStringLoaded(int id, String string);
}
