/*
 * Extends UrlAction with a byte index that refers to a web action. The index defaults to -1, and
 * the action reports type code 8. It reads and writes through the serialisor's email-action
 * methods followed by an int-length trailing block, where every other type in this package uses a
 * short-length one, so both ends must use the same variant.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

public class EMailAction extends UrlAction {

    /**
     * index of the referenced WebAction
     */
    private byte referencedWebActionIndex = -1;

    public EMailAction() {
        super();
    }

    /**
     * getter for referencedWebActionIndex
     */
    public byte getReferencedWebActionIndex() {
        return this.referencedWebActionIndex;
    }

    /**
     * setter for referencedWebActionIndex
     */
    public void setReferencedWebActionIndex( byte referencedWebActionIndex) {
        this.referencedWebActionIndex = referencedWebActionIndex;
    }

    /**
     * Calls the no-argument constructor first, so UrlAction's initialisation runs before the given
     * index replaces the -1 default.
     */
    public EMailAction( byte referencedWebActionIndex) {
        this();
        this.referencedWebActionIndex = referencedWebActionIndex;
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.events.Action#getActionType()
     */
    @Override
    public byte getActionType() {
        return 8;
    }

    @Override
    public void deserialize(PBSerialisor serialisor) throws IOException {
        serialisor.readEMailAction( this);
        // The int-length skip must pair with writeZeroIntLenBytesForNewerVersion in serialize.
        // Mixing it with the short-length pair would read a different number of length bytes and
        // shift the stream.
        serialisor.getSerialisor().skipIntLenBytesOfNewerVersion();
    }

    @Override
    public void serialize(PBSerialisor serialisor) throws IOException {
        // Writes the email fields first and then the int-length trailing block, the same order
        // deserialize reads them.
        serialisor.writeEMailAction( this);
        serialisor.getSerialisor().writeZeroIntLenBytesForNewerVersion();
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
        result = prime * result;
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
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "EmailAction ()";
    }

}
