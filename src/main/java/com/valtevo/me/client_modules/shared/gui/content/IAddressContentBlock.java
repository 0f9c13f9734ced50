package com.valtevo.me.client_modules.shared.gui.content;

/**
 * The address row of an event, shown for its map position.
 */
public interface IAddressContentBlock extends IContentBlock {
}
