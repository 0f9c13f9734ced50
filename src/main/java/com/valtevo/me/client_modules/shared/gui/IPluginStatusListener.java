/*
 * Receives the whole new status object on each change, not just the part that changed.
 */
package com.valtevo.me.client_modules.shared.gui;

/**
 * Told about every change of the plugin's status.
 */
public interface IPluginStatusListener {

	public void receiveStatusUpdate(IPluginStatus newStatus);
}
