/*
 * A friend's check-in at an event, identified only by the user ID.
 */
package com.valtevo.me.client_modules.shared.gui.social;

/**
 * A friend's check-in at an event.
 */
public interface ICheckinInfo {

    public String getUserId();
}
