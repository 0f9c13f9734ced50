/*
 * Action kind 7 carrying only the base label and icon. writeAction follows its kind byte with a
 * flag that tells it apart from StreetViewAction.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

/** shows the event on the map */
public class MapAction extends Action {

    @Override
    public byte getActionType() {
        return 7;
    }

    public void deserialize(PBSerialisor serialisor) throws IOException {
        serialisor.readMapAction(this);
        // The trailer is skipped after the fields, matching the zero trailer that serialize
        // writes.
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeMapAction(this);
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
        // Exact class comparison, so a MapAction never equals a StreetViewAction, even with the
        // same label and icon.
        return obj != null && this.getClass() == obj.getClass();
    }
}
