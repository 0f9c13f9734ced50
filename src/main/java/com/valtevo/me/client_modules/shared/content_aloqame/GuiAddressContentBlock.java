/*
 * Content block with fixed answers: it always reports type code 6 and returns null for both its
 * action and its label, keeping no state.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.client_modules.shared.gui.content.IAddressContentBlock;

/**
 * The address row of an event with a position; the row looks the address up for it.
 */
public class GuiAddressContentBlock implements IAddressContentBlock {

    public byte getType() {
        return 6;
    }

    /**
     * Always null, so code that calls this must check before using the action.
     */
    public IAction getAction() {
        return null;
    }

    /**
     * Also always null, so the label needs the same check.
     */
    public String getLabel() {
        return null;
    }
}
