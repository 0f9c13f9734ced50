/*
 * Wraps an array of content blocks so they can be serialised as one unit. Reading and writing go
 * through the serialisor's content-block-list methods, each followed by the trailing short-length
 * block. contains scans the blocks by getContentBlockType in the same way ActionList scans
 * actions, and equality and hashing follow the array contents.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisable;
import com.valtevo.me.shared.io.PBSerialisor;
import com.valtevo.trax.shared.util.ArraysHelper;

import java.io.IOException;

public class ContentBlockList implements PBSerialisable {

    /**
     * Null until a constructor or the setter assigns it, and contains treats null as empty. The
     * array is kept by reference as passed in.
     */
    private ContentBlock contentBlocks[];

    public ContentBlockList() {
    }

    public ContentBlock[] getContentBlocks() {
        return this.contentBlocks;
    }

    public void setContentBlocks( ContentBlock[] contentBlocks) {
        this.contentBlocks = contentBlocks;
    }

    public ContentBlockList( ContentBlock[] blocks) {
        this.contentBlocks = blocks;
    }

    public void deserialize(PBSerialisor serialisor) throws IOException {
        // Reads the list body first and then skips the trailing block, the same order serialize
        // uses.
        serialisor.readContentBlockList( this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeContentBlockList( this);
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
     * Matches the argument against each element's getContentBlockType and returns true at the
     * first hit. For example, a list holding a ReviewContentBlock matches 1, and one holding a
     * ReferenceContentBlock matches 0.
     */
    public boolean contains( byte questionableActionType) {
        if ( this.contentBlocks != null) {
            for (int i=0; i<this.contentBlocks.length; ++i) {
                ContentBlock action = this.contentBlocks[i];
                if ( action.getContentBlockType() == questionableActionType) {
                    return true;
                }
            }
            return false;
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the array contents, so the hash stays consistent with the ArraysHelper comparison
        // in equals.
        result = prime * result + ArraysHelper.hashCode( this.contentBlocks);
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
        ContentBlockList other = (ContentBlockList) obj;
        if (!ArraysHelper.equals( this.contentBlocks, other.contentBlocks)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        String s = "CONTENT_BLOCKS:";
        for (int i=0; i<this.contentBlocks.length; ++i) {
            s += "\n    " + this.contentBlocks[i].toString();
        }
        return s;
    }

}
