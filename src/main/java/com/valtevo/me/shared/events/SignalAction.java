/*
 * An action with type code 1 that carries only a byte urgency. It is read and written through the
 * serialisor's signal-action methods, with the trailing short-length block after each. Urgency
 * alone determines equality, hashing and toString.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

public class SignalAction
    extends Action {

    /**
     * Stores the urgency without a range check. The no-argument constructor leaves it at 0 for
     * deserialize or the setter to fill.
     */
    public SignalAction( byte urgency) {
        this.urgency = urgency;
    }

    public SignalAction() {
    }

    @Override
    public byte getActionType() {
        return 1;
    }

    public void perform() {
        throw new RuntimeException( "not implemented");
    }

    private byte urgency;

    public byte getUrgency() {
        return this.urgency;
    }

    public void setUrgency( byte urgency) {
        this.urgency = urgency;
    }

    public void deserialize(PBSerialisor serialisor) throws IOException {
        // Reads the urgency first and then skips the trailing block, the same order serialize
        // writes them.
        serialisor.readSignalAction( this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeSignalAction( this);
        serialisor.getSerialisor().writeZeroShortLenBytesForNewerVersion();
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.events.Action#v1SkipAware()
     */
    @Override
    public void v1SkipAware() {
        // intentionally empty
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For urgency 2 the hash is 31*1 + 2 = 33. Negative bytes are sign-extended, so -1 gives
        // 30.
        result = prime * result + this.urgency;
        return result;
    }

    @Override
    public boolean equals( Object obj) {
        if ( this == obj) {
            return true;
        }
        if ( this.getClass() != obj.getClass()) {
            return false;
        }
        SignalAction other = (SignalAction) obj;
        if ( this.urgency != other.urgency) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "SignalAction (urgency=" + this.urgency + ")";
    }

}
