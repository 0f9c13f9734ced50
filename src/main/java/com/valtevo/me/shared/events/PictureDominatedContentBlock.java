/*
 * Content block of kind 3 whose only field is the cropping flag. PBSerialisor writes and reads it
 * as one boolean, followed by the zero trailer.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

/**
 * Marks an event whose picture dominates its presentation.
 */
public class PictureDominatedContentBlock extends ContentBlock {

    /**
     * Defaults to true, so an instance from the no-argument constructor, as readContentBlock
     * creates, allows cropping until deserialize overwrites the flag.
     */
    private boolean imageCroppingAllowed = true;

    public PictureDominatedContentBlock() {
    }

    public PictureDominatedContentBlock(boolean imageCroppingAllowed) {
        this.imageCroppingAllowed = imageCroppingAllowed;
    }

    @Override
    public byte getContentBlockType() {
        // readContentBlock maps kind 3 to this class; it knows no kind 2.
        return 3;
    }

    public boolean isImageCroppingAllowed() {
        return this.imageCroppingAllowed;
    }

    public void setImageCroppingAllowed(boolean imageCroppingAllowed) {
        this.imageCroppingAllowed = imageCroppingAllowed;
    }

    @Override
    public void deserialize(PBSerialisor serialisor) throws IOException {
        serialisor.readPictureDominatedContentBlock(this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    @Override
    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writePictureDominatedContentBlock(this);
        serialisor.getSerialisor().writeZeroShortLenBytesForNewerVersion();
    }

    @Override
    public void v1SkipAware() {
        // intentionally empty
    }

    @Override
    public int hashCode() {
        // The same values Boolean.hashCode uses: 1231 for true, 1237 for false.
        return this.imageCroppingAllowed ? 1231 : 1237;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the flag alone, so any two blocks with equal flags are equal.
        return obj instanceof PictureDominatedContentBlock
                && ((PictureDominatedContentBlock) obj).imageCroppingAllowed == this.imageCroppingAllowed;
    }
}
