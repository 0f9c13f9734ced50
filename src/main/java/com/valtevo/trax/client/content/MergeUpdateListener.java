/*
 * Callbacks from Channel.mergeUpdate, one per changed item in delta order, made while the
 * channel's lock is held.
 */
package com.valtevo.trax.client.content;

import com.valtevo.trax.shared.content.ChannelItem;

/**
 * Hears what a merged update changed in a channel.
 */
public interface MergeUpdateListener {

	void itemAdded(Channel channel, ChannelItem item);

	void itemUpdated(Channel channel, ChannelItem item);

	void itemRemoved(Channel channel, ChannelItem item);
}
