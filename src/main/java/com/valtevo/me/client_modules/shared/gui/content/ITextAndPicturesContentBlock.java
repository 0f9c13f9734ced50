/*
 * A text content block that also carries the URLs of thumbnail pictures.
 */
package com.valtevo.me.client_modules.shared.gui.content;

public interface ITextAndPicturesContentBlock extends ITextContentBlock {

    public String[] getThumbnailUrls();
}
