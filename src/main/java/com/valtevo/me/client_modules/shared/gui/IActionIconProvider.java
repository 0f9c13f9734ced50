/*
 * Supplies icons for event actions, either by a numeric icon index or by the action and the event
 * it belongs to; icons come as plain Objects.
 */
package com.valtevo.me.client_modules.shared.gui;

import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.shared.events.Action;

/**
 * Icons for the actions of events, by index or by action.
 */
public interface IActionIconProvider {

	public Object getIcon(byte iconIndex);

	public Object getIconToAction(IPushEvent linkedEvent, Action action);
}
