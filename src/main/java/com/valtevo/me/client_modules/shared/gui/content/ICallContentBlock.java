package com.valtevo.me.client_modules.shared.gui.content;

/**
 * A block whose action is an {@link ICallAction}.
 */
public interface ICallContentBlock extends IContentBlock {
}
