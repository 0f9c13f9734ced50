/*
 * Lets the channel overlay make its event markers without fixing their look or how they appear.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen.overlays;

import android.content.Context;

/**
 * Makes the markers of a channel overlay's events.
 */
public interface IMapPushEventFactory {

	public ChannelOverlay.MapPushEvent buildMapPushEvent(Context context);
}
