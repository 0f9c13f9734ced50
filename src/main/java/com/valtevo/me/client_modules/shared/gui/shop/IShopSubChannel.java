/*
 * The name and description of a channel bundled with a store channel.
 */
package com.valtevo.me.client_modules.shared.gui.shop;

/**
 * A channel that comes with a store channel.
 */
public interface IShopSubChannel {

    public String getName();

    public String getDescription();
}
