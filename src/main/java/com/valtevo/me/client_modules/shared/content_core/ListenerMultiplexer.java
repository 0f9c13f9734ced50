/*
 * Keeps a list of listener objects without duplicates. getListeners hands out a snapshot array, so
 * a notification loop is unaffected by adds or removes made during it.
 */
package com.valtevo.me.client_modules.shared.content_core;

import java.util.Vector;

/**
 * The listeners of a channel. Notifications run over a copy, so a listener may remove itself.
 */
public class ListenerMultiplexer {

	private final Vector listeners = new Vector();

	/**
	 * contains and addElement run under one lock, so two threads cannot add the same listener
	 * twice.
	 */
	public void addListener(Object listener) {
		synchronized (this.listeners) {
			if (!this.listeners.contains(listener)) {
				this.listeners.addElement(listener);
			}
		}
	}

	public void removeListener(Object listener) {
		this.listeners.removeElement(listener);
	}

	public Object[] getListeners() {
		synchronized (this.listeners) {
			Object[] copy = new Object[this.listeners.size()];
			this.listeners.copyInto(copy);
			return copy;
		}
	}
}
