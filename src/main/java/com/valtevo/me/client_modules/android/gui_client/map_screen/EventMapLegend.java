/*
 * Legend under a channel map whose frames are EventLegendFrames. It sets carousel so both arrows
 * always show, and on each reuse of a frame it fills the frame with the event of the
 * ChannelOverlay marker at that index.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.ChannelOverlay;

/**
 * The legend under a channel's map: one frame per event with a map position, in the order of
 * the overlay's markers, turning round at the ends. A tap on it opens the shown event.
 */
public class EventMapLegend extends ABasicMapLegend {

	public EventMapLegend(Context context) {
		super(context);
		carousel = true;
	}

	@Override
	protected ILegendFrame createFrame(Context ctx) {
		return new EventLegendFrame(this, ctx);
	}

	@Override
	protected void resetRow(ILegendFrame row, int index) {
		// With an overlay that is not a ChannelOverlay, or no marker at the index, the frame gets
		// a null event and draws nothing.
		ChannelOverlay.MapPushEvent marker = overlay instanceof ChannelOverlay ? ((ChannelOverlay) overlay).getEventToIndex(index) : null;
		((EventLegendFrame) row).setEvent(marker == null ? null : marker.getPushEvent());
	}
}
