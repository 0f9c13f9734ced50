/*
 * Action kind 2, which carries only the base label and icon; readAction builds it for kind byte 2
 * and then calls deserialize.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

/** stands for "nothing to do" (type 2) */
public class NoAction extends Action {

    @Override
    public byte getActionType() {
        return 2;
    }

    public void deserialize(PBSerialisor serialisor) throws IOException {
        serialisor.readNoAction(this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeNoAction(this);
        // The zero trailer follows the fields, as in every wire object's serialize.
        serialisor.getSerialisor().writeZeroShortLenBytesForNewerVersion();
    }

    @Override
    public void v1SkipAware() {
        // intentionally empty
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    /** all of one kind are equal */
    @Override
    public boolean equals(Object obj) {
        // Label and icon are ignored here, so any two NoActions are equal; hashCode agrees by
        // using the class hash.
        return obj != null && this.getClass() == obj.getClass();
    }
}
