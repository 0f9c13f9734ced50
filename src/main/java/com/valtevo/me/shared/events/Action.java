/*
 * Base of all action kinds. It keeps the label and icon fields that PBSerialisor reads and writes
 * ahead of each kind's own fields, and it hands the kind's wire byte to the GUI through getType.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.shared.io.PBSerialisable;

/**
 * An action of an event. Wire types: 0 web, 1 signal, 2 no action, 3 list, 4 chat, 5 call, 6 sms,
 * 7 map, 8 e-mail. The GUI type is the wire type.
 */
public abstract class Action implements PBSerialisable, IAction {

    /** null means a label generated from the type */
    private String customLabel;

    /** 0 = icon by type, 1 = no icon, other = icon index */
    private byte customIcon;

    /**
     * Must be a byte that readAction knows, or the object cannot be read back.
     */
    public abstract byte getActionType();

    public abstract void v1SkipAware();

    public byte getType() {
        return getActionType();
    }

    public String getCustomLabel() {
        return this.customLabel;
    }

    public void setCustomLabel(String customLabel) {
        this.customLabel = customLabel;
    }

    public byte getCustomIcon() {
        return this.customIcon;
    }

    public void setCustomIcon(byte customIcon) {
        this.customIcon = customIcon;
    }
}
