package com.valtevo.me.client_modules.shared.gui;

/**
 * Strings that the server delivers by id.
 */
public interface IStringCache {

	/**
	 * @return the string if it is cached; otherwise null, and the waiter is called when it arrives.
	 */
	public String getString(int id, IStringWaiter waiter);
}
