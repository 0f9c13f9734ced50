/*
 * A content block whose content is a single piece of text.
 */
package com.valtevo.me.client_modules.shared.gui.content;

public interface ITextContentBlock extends IContentBlock {

    public String getText();
}
