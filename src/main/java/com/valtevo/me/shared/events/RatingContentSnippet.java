/*
 * A text snippet that adds a byte rating, a review-provider logo URL and a stars image URL, and
 * reports snippet type code 1. Serialisation runs the TextContentSnippet part first and then the
 * rating part, so the text comes before the rating fields in the stream. deserialize must read in
 * that same order. clone builds a new instance from the getters, and equals and hashCode start
 * from the parent's result before adding the rating and both URLs.
 */
package com.valtevo.me.shared.events;

import com.valtevo.me.shared.io.PBSerialisor;

import java.io.IOException;

public class RatingContentSnippet
    extends TextContentSnippet {

    /**
     * Defaults to 0 until setRating is called, and clone, equals and hashCode all include it.
     */
    private byte rating;

    /**
     * Both URLs start as null. equals treats two nulls as equal, and hashCode counts a null as 0.
     */
    private	String reviewProviderLogoUrl = null;

    private String starsImageUrl = null;

    @Override
    public byte getContentSnippetType() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.io.PBSerialisable#deserialize(com.valtevo.me.shared.io.PBSerialisor)
     */
    @Override
    public void deserialize(PBSerialisor serialisor) throws IOException {
        // Calls the parent first, so the text is read before readRatingContentSnippet runs.
        // Swapping the two calls would read the parent's bytes as rating fields.
        super.deserialize( serialisor);
        serialisor.readRatingContentSnippet( this);
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.io.PBSerialisable#serialize(com.valtevo.me.shared.io.PBSerialisor)
     */
    @Override
    public void serialize(PBSerialisor serialisor) throws IOException {
        // Uses the same parent-first order as deserialize, so a reader following that method finds
        // the fields where it expects them.
        super.serialize( serialisor);
        serialisor.writeRatingContentSnippet( this);
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.events.ContentSnippet#v1SkipAware()
     */
    @Override
    public void v1SkipAware() {
        // intentionally empty
    }

    public void setRating( byte rating) {
        this.rating = rating;
    }

    public byte getRating() {
        return this.rating;
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.events.TextContentSnippet#toString()
     */
    @Override
    public String toString() {
        // Prints the rating and text only, so the two URLs do not show up in this output.
        return "RatingContentSnippet [rating=" + this.rating + ", text=" + this.getText() + "]";
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        // Builds a new instance instead of calling super.clone. It copies the rating, text and
        // both URLs through their setters, and the strings are shared by reference.
        RatingContentSnippet ret = new RatingContentSnippet();
        ret.setRating( this.rating);
        ret.setText( this.getText());
        ret.setReviewProviderLogoUrl( this.getReviewProviderLogoUrl());
        ret.setStarsImageUrl( this.getStarsImageUrl());
        return ret;
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.events.TextContentSnippet#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the parent's hash, so a different text also changes the result. For example,
        // rating 4 with both URLs null gives 31*31*(31*P + 4), where P is the parent hash.
        int result = super.hashCode();
        result = prime * result + this.getRating();
        result = prime * result	+ ((this.reviewProviderLogoUrl == null) ? 0 : this.reviewProviderLogoUrl.hashCode());
        result = prime * result + ((this.starsImageUrl == null) ? 0 : this.starsImageUrl.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see com.valtevo.me.shared.events.TextContentSnippet#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object obj) {
        if ( this == obj) {
            return true;
        }
        // Parent equality is checked first, which covers the text. Rating and both URLs are
        // compared after it.
        if ( !super.equals( obj)) {
            return false;
        }
        // This class check runs after super.equals, so the cast below is only reached for a
        // RatingContentSnippet.
        if ( this.getClass() != obj.getClass()) {
            return false;
        }
        RatingContentSnippet other = (RatingContentSnippet) obj;
        if ( this.getRating() != other.getRating()) {
            return false;
        }
        if ( this.reviewProviderLogoUrl == null) {
            if ( other.reviewProviderLogoUrl != null) {
                return false;
            }
        }
        else if (!this.reviewProviderLogoUrl.equals( other.reviewProviderLogoUrl)) {
            return false;
        }
        if ( this.starsImageUrl == null) {
            if ( other.starsImageUrl != null) {
                return false;
            }
        }
        else if (!this.starsImageUrl.equals( other.starsImageUrl)) {
            return false;
        }
        return true;
    }

    /**
     * setter
     *
     * @param reviewProviderLogoUrl
     */
    public void setReviewProviderLogoUrl( String reviewProviderLogoUrl) {
        this.reviewProviderLogoUrl = reviewProviderLogoUrl;
    }

    /**
     * getter
     */
    public String getReviewProviderLogoUrl() {
        return this.reviewProviderLogoUrl;
    }

    /**
     * setter
     *
     * @param starsImageUrl
     */
    public void setStarsImageUrl( String starsImageUrl) {
        this.starsImageUrl = starsImageUrl;
    }

    /**
     * getter
     */
    public String getStarsImageUrl() {
        return this.starsImageUrl;
    }

}
