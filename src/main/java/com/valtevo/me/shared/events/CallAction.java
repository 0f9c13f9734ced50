/*
 * Carries a phone number and a price as strings for an action with type code 5, and also exposes
 * them through ICallAction. The serialisor's call-action methods read and write both fields, and
 * each is followed by the trailing short-length block. equals, hashCode and toString all use the
 * same two fields.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.client_modules.shared.gui.content.ICallAction;
import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

public class CallAction
    extends Action implements ICallAction {

    public CallAction( String number, String price) {
        this.number = number;
        this.price = price;
    }

    public CallAction() {
    }

    @Override
    public byte getActionType() {
        return 5;
    }

    /**
     * Either string may be null. equals treats two nulls as equal, and hashCode counts a null as
     * 0.
     */
    private String number;
    private String price;

    public String getNumber() {
        return this.number;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice( String price) {
        this.price = price;
    }

    public void setNumber( String number) {
        this.number = number;
    }

    public void deserialize(PBSerialisor serialisor) throws IOException {
        // Reads the fields first and then skips the trailing block, which is the reverse of what
        // serialize writes. Swapping the two calls would misalign the stream.
        serialisor.readCallAction( this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeCallAction( this);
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
        // Worked example: with number null and price "x", the result is 31*(31*1+0) +
        // "x".hashCode() = 961 + 120 = 1081.
        result = prime * result + ((this.number == null) ? 0 : this.number.hashCode());
        result = prime * result + ((this.price == null) ? 0 : this.price.hashCode());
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
        CallAction other = (CallAction) obj;
        // Compares number and then price, each null-aware, and returns false at the first field
        // that differs.
        if ( this.number == null) {
            if ( other.number != null) {
                return false;
            }
        }
        else if (!this.number.equals( other.number)) {
            return false;
        }
        if ( this.price == null) {
            if ( other.price != null) {
                return false;
            }
        }
        else if (!this.price.equals( other.price)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "CallAction (number=" + this.number + ", price=" + this.price + ")";
    }


}
