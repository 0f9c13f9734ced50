/*
 * An action with type code 6 that holds a single number string. It is serialised through the
 * serialisor's SMS methods, with the trailing short-length block after each. The number alone
 * determines equality and hashing.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

public class SmsAction
    extends Action {

    /**
     * The number may be null. equals treats two null numbers as equal, and hashCode counts null as
     * 0.
     */
    public SmsAction( String number) {
        this.number = number;
    }

    public SmsAction() {
    }

    @Override
    public byte getActionType() {
        return 6;
    }

    private String number;

    public String getNumber() {
        return this.number;
    }

    public void setNumber( String number) {
        this.number = number;
    }

    public void deserialize(PBSerialisor serialisor) throws IOException {
        // Reads the number before skipping the trailing block, the same order serialize writes
        // them, so following fields stay aligned.
        serialisor.readSmsAction( this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeSmsAction( this);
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
        // A null number gives 31*1 + 0 = 31. Otherwise the result is 31 plus the string's hash.
        result = prime * result + ((this.number == null) ? 0 : this.number.hashCode());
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
        SmsAction other = (SmsAction) obj;
        if ( this.number == null) {
            if ( other.number != null) {
                return false;
            }
        }
        else if (!this.number.equals( other.number)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "SmsAction (number" + this.number + ")";
    }

}
