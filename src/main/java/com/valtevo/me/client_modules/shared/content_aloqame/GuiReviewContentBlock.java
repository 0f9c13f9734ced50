/*
 * Wraps one ReviewContentBlock from the event's server blocks and reads it afresh on every call;
 * the review text doubles as the row's label.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.client_modules.shared.gui.content.IReviewContentBlock;
import com.valtevo.me.shared.events.ReviewContentBlock;

/**
 * Shows a review the server sent; its value of 0..maxValue becomes half stars 0..10.
 */
public class GuiReviewContentBlock implements IReviewContentBlock {

    private final ReviewContentBlock review;

    public GuiReviewContentBlock(ReviewContentBlock review) {
        this.review = review;
    }

    public byte getType() {
        return 1;
    }

    public IAction getAction() {
        return null;
    }

    public String getLabel() {
        return this.review.getReviewText();
    }

    public int getRating() {
        // A maxValue of zero or less would divide by zero or flip the sign, so such a review rates
        // 0.
        if (this.review.getMaxValue() <= 0) {
            return 0;
        }
        // Example: value 3 of maxValue 5 gives round(6.0) = 6 half stars; a value above maxValue
        // or below 0 is then clamped to 10 or 0.
        int rating = Math.round(this.review.getValue() * 10f / this.review.getMaxValue());
        return Math.max(0, Math.min(10, rating));
    }

    public String getReviewProviderIconUrl() {
        return this.review.getReviewProviderLogoUrl();
    }

    public String getStarsUrl() {
        return this.review.getStarsImageUrl();
    }
}
