/*
 * A content block with type code 0 that holds two short arrays of start and stop indices marking
 * substrings inside a snippet. Both arrays start as the shared ReusableObjects.shortArrayDummy
 * rather than null. The serialisor's reference-block methods read and write them, each followed by
 * the trailing short-length block. Equality and hashing compare both arrays by content through
 * ArraysHelper.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;
import com.valtevo.trax.shared.threadpool.ReusableObjects;
import com.valtevo.trax.shared.util.ArraysHelper;

import java.io.IOException;

/**
 * the reference content block, defining zero or more substrings within what would be described as the snippet
 */
public class ReferenceContentBlock
    extends ContentBlock {

    /**
     * inner snippet start indices.
     */
    private short startIndices[] = ReusableObjects.shortArrayDummy;

    /**
     * inner snippet stop indices.
     */
    private short stopIndices[] = ReusableObjects.shortArrayDummy;

    /**
     * Leaves both arrays at the shared dummy. Every default instance therefore holds the same
     * array object, and writing into its elements would affect all of them.
     */
    public ReferenceContentBlock() {
        super();
    }

    /**
     * Stores both arrays by reference. Their lengths are not compared here, so callers must keep
     * the start and stop arrays in step.
     */
    public ReferenceContentBlock( short startIndices[], short stopIndices[]) {
        this.startIndices = startIndices;
        this.stopIndices = stopIndices;
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.events.ContentBlock#getContentBlockType()
     */
    @Override
    public byte getContentBlockType() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.io.PBSerialisable#deserialize(com.valtevo.me.shared.io.PBSerialisor)
     */
    @Override
    public void deserialize(PBSerialisor serialisor) throws IOException {
        // Reads the index arrays and then skips the trailing block, the same order serialize
        // writes them.
        serialisor.readReferenceContentBlock( this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.io.PBSerialisable#serialize(com.valtevo.me.shared.io.PBSerialisor)
     */
    @Override
    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeReferenceContentBlock( this);
        serialisor.getSerialisor().writeZeroShortLenBytesForNewerVersion();
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.events.ContentBlock#v1SkipAware()
     */
    @Override
    public void v1SkipAware() {
        // intentionally empty
    }

    public short[] getStartIndices() {
        return this.startIndices;
    }

    /**
     * Replaces the reference without copying, so later changes the caller makes to the array show
     * up in this block.
     */
    public void setStartIndices( short startIndices[]) {
        this.startIndices = startIndices;
    }

    public short[] getStopIndices() {
        return this.stopIndices;
    }

    public void setStopIndices( short stopIndices[]) {
        this.stopIndices = stopIndices;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the start hash in before the stop hash, so swapping the two arrays generally
        // yields a different hash.
        result = prime * result + ArraysHelper.hashCode( this.startIndices);
        result = prime * result + ArraysHelper.hashCode( this.stopIndices);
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
        ReferenceContentBlock other = (ReferenceContentBlock) obj;
        if (!ArraysHelper.equals( this.startIndices, other.startIndices)) {
            return false;
        }
        if (!ArraysHelper.equals( this.stopIndices, other.stopIndices)) {
            return false;
        }
        return true;
    }

}
