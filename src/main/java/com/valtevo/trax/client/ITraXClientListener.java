package com.valtevo.trax.client;

import com.valtevo.trax.client.positiontrack.PositionListener;
import com.valtevo.trax.client.saps.TraXStatus;
import com.valtevo.trax.shared.fields.Field;

/**
 * What the app hears from its TraXClient. Calls come on the client's thread.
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
}
