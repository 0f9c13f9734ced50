/*
 * One friend's attendance answer to an event: the answer code and the friend's user ID.
 */
package com.valtevo.me.client_modules.shared.gui.social;

/**
 * A friend's answer to an event. Attend types: 1 yes, 2 no, 3 maybe.
 */
public interface IAttendInfo {

    public byte getAttendType();

    public String getUserId();
}
