package com.valtevo.trax.client;

import com.valtevo.trax.client.content.Channel;
import com.valtevo.trax.client.positiontrack.PositionListener;
import com.valtevo.trax.client.saps.TraXStatus;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.fields.Field;

/**
 * What the app hears from its TraXClient: every position fix, and the rest. Calls come on the
 * client's thread.
 */
public interface ITraXClientListener extends PositionListener {

	/**
	 * The status changed (connection, position, roaming, login, server load).
	 */
	void statusChanged(TraXStatus status);

	/**
	 * The server sent a dashboard field.
	 */
	void dashboardFieldReceived(short id, Field field);

	/**
	 * The server sent a channel or a change of its items (delta, already merged into channel).
	 * Channel and item contents are the app's own encoding of its services and events.
	 */
	void channelUpdated(Channel channel, ChannelItem[] delta);
}
