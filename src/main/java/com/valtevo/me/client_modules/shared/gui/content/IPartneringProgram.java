package com.valtevo.me.client_modules.shared.gui.content;

/**
 * A partner program whose benefit a web action offers.
 */
public interface IPartneringProgram {

    /** URL of the image shown as the benefit bubble, or null */
    public String getPointBubble();
}
