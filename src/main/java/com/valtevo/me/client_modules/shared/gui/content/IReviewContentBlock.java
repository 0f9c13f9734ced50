/*
 * A content block for a review: a half-star rating plus URLs for the provider icon and the star
 * image.
 */
package com.valtevo.me.client_modules.shared.gui.content;

public interface IReviewContentBlock extends IContentBlock {

    /** the rating in half stars, 0..10 */
    public int getRating();

    public String getReviewProviderIconUrl();

    public String getStarsUrl();
}
