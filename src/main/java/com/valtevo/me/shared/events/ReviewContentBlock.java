/*
 * A content block with type code 1 that describes a review. It holds a maximum and an actual
 * rating as bytes, plus a logo URL, a stars image URL and a review text. The three-string
 * constructor leaves both ratings at 0, so they are set afterwards through setMaxValue and
 * setValue. The serialisor's review-block methods read and write the fields, each followed by the
 * trailing short-length block. All five fields are part of equals, hashCode and toString.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

/**
 * the review content block, defining a review source and a numeric rating
 */
public class ReviewContentBlock extends ContentBlock {

    /**
     * max. rating value
     */
    private byte maxValue;

    /**
     * actual rating value
     */
    private byte value;

    /**
     * review provider logo Url
     */
    private String reviewProviderLogoUrl = null;

    /**
     * stars image Url
     */
    private String starsImageUrl = null;

    /**
     * exerpt from review
     */
    private String reviewText = null;

    /**
     * Leaves both bytes at 0 and all three strings null, which is the state the fields have before
     * deserialize fills them.
     */
    public ReviewContentBlock() {
    }

    /**
     * Any of the three strings may be null, and equals and hashCode both handle null.
     */
    public ReviewContentBlock( String reviewProviderLogoUrl, String starsImageUrl, String reviewText) {
        this.reviewProviderLogoUrl = reviewProviderLogoUrl;
        this.starsImageUrl = starsImageUrl;
        this.reviewText = reviewText;
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.events.ContentBlock#getContentBlockType()
     */
    @Override
    public byte getContentBlockType() {
        return 1;
    }

    /**
     * getter
     *
     * @return url
     */
    public String getReviewProviderLogoUrl() {
        return this.reviewProviderLogoUrl;
    }

    /**
     * setter
     */
    public void setReviewProviderLogoUrl( String reviewProviderLogoUrl) {
        this.reviewProviderLogoUrl = reviewProviderLogoUrl;
    }

    /**
     * getter
     *
     * @return url
     */
    public String getStarsImageUrl() {
        return this.starsImageUrl;
    }

    /**
     * setter
     */
    public void setStarsImageUrl( String starsUrl) {
        this.starsImageUrl = starsUrl;
    }

    /**
     * getter
     */
    public String getReviewText() {
        return this.reviewText;
    }

    /**
     * setter
     */
    public void setReviewText( String text) {
        this.reviewText = text;
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.io.PBSerialisable#deserialize(com.valtevo.me.shared.io.PBSerialisor)
     */
    @Override
    public void deserialize(PBSerialisor serialisor) throws IOException {
        // Reads the review fields before skipping the trailing block, the same order serialize
        // writes them, so the stream stays aligned.
        serialisor.readReviewContentBlock( this);
        serialisor.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.io.PBSerialisable#serialize(com.valtevo.me.shared.io.PBSerialisor)
     */
    @Override
    public void serialize(PBSerialisor serialisor) throws IOException {
        serialisor.writeReviewContentBlock( this);
        serialisor.getSerialisor().writeZeroShortLenBytesForNewerVersion();
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.events.ContentBlock#v1SkipAware()
     */
    @Override
    public void v1SkipAware() {
        // intentionally empty
    }

    /**
     * getter
     */
    public byte getMaxValue() {
        return this.maxValue;
    }

    /**
     * setter
     */
    public void setMaxValue( byte maximum) {
        // Nothing ties value to maxValue, so a value above the maximum is stored unchanged.
        this.maxValue = maximum;
    }

    /**
     * getter
     */
    public byte getValue() {
        return this.value;
    }

    /**
     * setter
     */
    public void setValue( byte value) {
        this.value = value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the fields in a fixed order: maxValue, logo URL, review text, stars URL, then
        // value. For example, maxValue 5, value 3 and all strings null give 36*31^4 + 3 =
        // 36*923521 + 3 = 33246759. With non-null strings the sum usually overflows int, which
        // Java wraps, and the result stays consistent from call to call.
        result = prime * result + this.maxValue;
        result = prime * result + ((this.reviewProviderLogoUrl == null) ? 0	: this.reviewProviderLogoUrl.hashCode());
        result = prime * result + ((this.reviewText == null) ? 0 : this.reviewText.hashCode());
        result = prime * result + ((this.starsImageUrl == null) ? 0 : this.starsImageUrl.hashCode());
        result = prime * result + this.value;
        return result;
    }

    @Override
    public boolean equals( Object obj) {
        if ( this == obj) return true;
        if ( obj == null) return false;
        if ( this.getClass() != obj.getClass()) return false;
        ReviewContentBlock other = (ReviewContentBlock) obj;
        // Compares the two bytes and each string null-aware, and returns false at the first field
        // that differs.
        if ( this.maxValue != other.maxValue) return false;
        if ( this.reviewProviderLogoUrl == null) {
            if ( other.reviewProviderLogoUrl != null) return false;
        }
        else if (!this.reviewProviderLogoUrl.equals( other.reviewProviderLogoUrl)) return false;
        if ( this.reviewText == null) {
            if ( other.reviewText != null) return false;
        }
        else if (!this.reviewText.equals( other.reviewText)) return false;
        if ( this.starsImageUrl == null) {
            if ( other.starsImageUrl != null) return false;
        }
        else if (!this.starsImageUrl.equals( other.starsImageUrl)) return false;
        if ( this.value != other.value) return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ReviewContentBlock [maxValue=" + this.maxValue + ", reviewProviderLogoUrl=" + this.reviewProviderLogoUrl + ", reviewText=" + this.reviewText + ", starsImageUrl=" + this.starsImageUrl + ", value=" + this.value + "]";
    }


}
