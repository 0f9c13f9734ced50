/*
 * Map overlay for choosing a form post's position. Each tap, trackball release or search hit moves
 * the single marker and writes the choice into static fields, where the form dialog later reads it
 * by its request id. The constructor first records a not-ok result for its own request, so leaving
 * the map without picking reports no result. invalidateRequest clears the fields once a dialog has
 * applied them. All access to those fields goes through synchronized static methods, since they
 * outlive the overlay.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.trax.shared.shape.Coord;

/**
 * The map overlay that picks the position of a form post (map screen extras "pickPostPos",
 * "req_id", "pre_lat", "pre_lon"): a tap, the trackball or a search result puts the marker there.
 * The pick's result waits here, under the request id of the form dialog that asked, until that
 * dialog reads it when it gets the focus back.
 */
public class PickPostPositionOverlay extends ABasicOverlay {
	/**
	 * The static fields hold one result for the whole process, so a newer overlay or pick
	 * overwrites an older one; -1 is the id invalidateRequest leaves.
	 */
	private static int dialogRequestID = -1;
	private static boolean dialogResultOk = false;
	private static Coord dialogResultCoord = null;

	/** Half-size of the start view in degrees, as PickFakePositionOverlay has it. */
	private static final double START_ZOOM_RADIUS = 0.018;

	private final int requestID;
	/**
	 * Starts at the preselected position and may be null until the first pick.
	 */
	private Coord picked;
	private Drawable marker;
	/**
	 * Bottom centre of the marker image, so its tip sits on the picked point.
	 */
	private final Point markerHotSpot;

	/**
	 * @param preselected the position the form has, shown at first; may be null
	 */
	public PickPostPositionOverlay(BasicMapScreen mapScreen, IMapView mapView, int requestID, Coord preselected) {
		super(mapView);
		this.requestID = requestID;
		this.picked = preselected;
		marker = ResourceTranslator.getDrawable(mapView.getContext(), "aq_post_pos_marker");
		markerHotSpot = new Point(marker.getIntrinsicWidth() / 2, marker.getIntrinsicHeight());
		setDialogResult(requestID, false, null);
	}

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

	private void pick(Coord position) {
		picked = new Coord(position);
		// Every pick marks the result ok at once, so the dialog sees the latest pick however the
		// map is left.
		setDialogResult(requestID, true, picked);
		requestRepaint();
	}

	@Override
	public boolean handleTap(float x, float y) {
		pick(mapView.pixels2Coord((int) x, (int) y, null));
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event, IMapView mapView) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			pick(mapView.pixels2Coord(tmpClipBounds.width() / 2, tmpClipBounds.height() / 2, null));
		// Down and up are consumed; other trackball actions are left to the map.
		return event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP;
	}

	@Override
	public void handleSearchResult(IAddress address) {
		super.handleSearchResult(address);
		// Results without a position are ignored after the base class has handled them.
		if (address != null && address.getPosition() != null)
			pick(address.getPosition());
	}

	@Override
	protected boolean drawContent(Canvas canvas, IMapView mapView) {
		drawLocation(canvas, mapView, picked, marker, markerHotSpot, null);
		return false;
	}

	@Override
	public void getContentBoundingCoordinates(Coord upperLeft, Coord lowerRight) {
		// The start view is a square of ± START_ZOOM_RADIUS degrees around the pick, else around
		// the latest position, else around a fixed coordinate. A centre at (10.0, 20.0) gives an
		// upper left of (10.018, 19.982) and a lower right of (9.982, 20.018).
		Coord centre = picked != null ? picked : PushPluginController.instance().getLatestPosition();
		if (centre == null)
			centre = new Coord(48.1, 11.8);
		upperLeft.setLat(centre.getLat() + START_ZOOM_RADIUS);
		upperLeft.setLon(centre.getLon() - START_ZOOM_RADIUS);
		lowerRight.setLat(centre.getLat() - START_ZOOM_RADIUS);
		lowerRight.setLon(centre.getLon() + START_ZOOM_RADIUS);
	}

	@Override
	public boolean alwaysShowSearchBar() {
		return true;
	}

	@Override
	public void invalidateContentSynch() {
	}

	@Override
	public void requestRepaint() {
		// The view is read once into a local, so the check and the call see the same reference.
		IMapView mapViewCopy = mapView;
		if (mapViewCopy != null)
			mapViewCopy.postInvalidate();
	}

	@Override
	protected boolean elementLongClicked() {
		return false;
	}

	@Override
	protected void doCleanUp() {
		marker = null;
	}
}
