/*
 * Receives the service whose synchronisation changed, with its new state as a byte.
 */
package com.valtevo.me.client_modules.shared.gui;

import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * Told when a service's synchronisation with the server changes (state 2: synched).
 */
public interface ISynchingListener {

	public void handleServiceSynchingChanged(IService service, byte nuState);
}
