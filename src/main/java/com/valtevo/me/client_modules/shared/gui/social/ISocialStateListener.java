/*
 * Callback that is handed the new social status each time it changes.
 */
package com.valtevo.me.client_modules.shared.gui.social;

/**
 * Told by the social controller when the social status changes (login, logout, app id, check-ins).
 */
public interface ISocialStateListener {

    public void socialStateChanged(ISocialStatus nuStatus);
}
