/*
 * Stores a partner program id (short), a benefit text and a terms id (int) as web-action
 * properties. The serialisor's partner-transaction methods read and write the three values, each
 * followed by the trailing short-length block. All three fields are part of equality and hashing.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

public class PartnerTransactionWebActionProperties implements WebActionProperties {

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.io.PBSerialisable#deserialize(com.valtevo.me.shared.io.PBSerialisor)
     */
    @Override
    public void deserialize(PBSerialisor serialisor) throws IOException {
        // Reads the properties first and then skips the trailing block. This mirrors serialize, so
        // the stream stays aligned.
        serialisor.readPartnerTransactionWebActionProperties( this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.io.PBSerialisable#serialize(com.valtevo.me.shared.io.PBSerialisor)
     */
    @Override
    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writePartnerTransactionWebActionProperties( this);
        serialisor.getSerialisor().writeZeroShortLenBytesForNewerVersion();
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.io.PBSerialisable#v1SkipAware()
     */
    @Override
    public void v1SkipAware() {
        // intentionally empty
    }

    /**
     * Defaults to 0 until setPartnerProgramID is called, and termsID has the same default.
     */
    private short partnerProgramID;

    public void setPartnerProgramID( short which) {
        this.partnerProgramID = which;
    }

    public short getPartnerProgramID() {
        return this.partnerProgramID;
    }

    private String benefit;

    public void setBenefit( String what) {
        this.benefit = what;
    }

    public String getBenefit() {
        return this.benefit;
    }

    private int termsID;

    public void setTermsID( int which) {
        this.termsID = which;
    }

    public int getTermsID() {
        return this.termsID;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds in benefit, then program id, then terms id. For example, benefit null, program 2
        // and terms 3 give ((31+0)*31+2)*31+3 = 963*31+3 = 29856.
        result = prime * result + ((this.benefit == null) ? 0 : this.benefit.hashCode());
        result = prime * result + this.partnerProgramID;
        result = prime * result + this.termsID;
        return result;
    }

    @Override
    public boolean equals( Object obj) {
        if ( this == obj) {
            return true;
        }
        // Returns false for null before getClass is called on the argument.
        if ( obj == null) {
            return false;
        }
        if ( this.getClass() != obj.getClass()) {
            return false;
        }
        PartnerTransactionWebActionProperties other = (PartnerTransactionWebActionProperties) obj;
        // Compares benefit null-aware first, then the two numeric ids, and returns false at the
        // first difference.
        if ( this.benefit == null) {
            if ( other.benefit != null) {
                return false;
            }
        }
        else if (!this.benefit.equals( other.benefit)) {
            return false;
        }
        if ( this.partnerProgramID != other.partnerProgramID) {
            return false;
        }
        if ( this.termsID != other.termsID) {
            return false;
        }
        return true;
    }

}
