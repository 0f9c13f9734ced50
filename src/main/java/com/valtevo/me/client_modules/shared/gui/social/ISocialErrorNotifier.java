/*
 * Callback through which failed social requests are reported by code, with a message when one is
 * available.
 */
package com.valtevo.me.client_modules.shared.gui.social;

/**
 * Shows failed social requests to the user. Codes: 1 message to show, 2 authentication (silent),
 * 3 too far away to check in.
 */
public interface ISocialErrorNotifier {

    public void notifyError(byte errorCode, String optionalMessage);
}
