package com.valtevo.me.client_modules.android.gui_client.map_screen.overlays;

import com.valtevo.trax.shared.shape.Coord;

/**
 * The map overlay that picks the position of a form post (map screen extras "pickPostPos",
 * "req_id", "pre_lat", "pre_lon"). The pick's result waits here, under the request id of the form
 * dialog that asked, until that dialog reads it when it gets the focus back.
 */
public class PickPostPositionOverlay {

	private static int dialogRequestID = -1;
	private static boolean dialogResultOk = false;
	private static Coord dialogResultCoord = null;

	/**
	 * Records the outcome of the pick for the form dialog with the given request id.
	 */
	public static synchronized void setDialogResult(int requestID, boolean ok, Coord picked) {
		dialogRequestID = requestID;
		dialogResultOk = ok;
		dialogResultCoord = picked;
	}

	public static synchronized int getDialogRequestID() {
		return dialogRequestID;
	}

	public static synchronized boolean isDialogResultOk() {
		return dialogResultOk;
	}

	public static synchronized Coord getDialogResultCoord() {
		return dialogResultCoord;
	}

	/**
	 * Forgets the result, so that no dialog applies it again.
	 */
	public static synchronized void invalidateRequest() {
		dialogRequestID = -1;
		dialogResultOk = false;
		dialogResultCoord = null;
	}
}
