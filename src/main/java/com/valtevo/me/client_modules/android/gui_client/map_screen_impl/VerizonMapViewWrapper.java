/*
 * Adapts the map library's MapView to the app's IMapView interface, so map screens can draw
 * overlays, convert between pixels and coordinates, move the camera and start navigation. The
 * constructor stacks a transparent touch-grabbing FrameLayout over the MapView inside a
 * RelativeLayout, and getView returns that container. setOverlay must run before touches arrive:
 * it routes paint callbacks to the overlay and lets the overlay see touches first, unless they hit
 * one of the map's own buttons. Camera moves that the library cannot do directly are delayed or
 * simulated with Runnables posted to the UI thread.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen_impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.trax.client.android.LBSManager;
import com.valtevo.trax.shared.shape.Coord;
import com.alvatec.map.android.MapConfiguration;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.Pin;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.MapLocation;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.Point;

import java.util.ArrayList;

/**
 * Simple wrapper to allow common handling of the different MapViews.<br>
 * This one wraps our VerizonMapView.
 * 
 */
public class VerizonMapViewWrapper implements IMapView {

	/**
	 * Hit rectangles of the map's own small child views (such as the zoom buttons), in MapView
	 * coordinates; filled lazily by extractMapButtonRects and kept once non-empty.
	 */
	private ArrayList<Rect> mapButtonRects = new ArrayList<Rect>();

	/**
	 * Simple hack class to scroll the map. Dispatches a very fast
	 * ACTION_DOWN/ACTION_MOVE/ACTION_UP touch event series to the underlying
	 * {@link MapView}.
	 * 
	 */
	private class Scroller implements Runnable {

		private final int deltaX;
		private final int deltaY;

		public Scroller(int deltaX, int deltaY) {
			this.deltaX = deltaX;
			this.deltaY = deltaY;
		}

		@Override
		public void run() {
			// Presses at the view centre and drags by the negated delta, so scrollBy(100, 0) on a
			// 480 px wide map moves the touch from x 240 to 140.
			long downTime = System.currentTimeMillis();
			int x = mapView.getWidth() / 2;
			int y = mapView.getHeight() / 2;

			MotionEvent down = MotionEvent.obtain(downTime, downTime,
					MotionEvent.ACTION_DOWN, x, y, 0);

			mapView.dispatchTouchEvent(down);

			MotionEvent move = MotionEvent.obtain(down);
			move.setAction(MotionEvent.ACTION_MOVE);

			x -= deltaX;
			y -= deltaY;

			move.setLocation(x, y);

			mapView.dispatchTouchEvent(move);

			MotionEvent up = MotionEvent.obtain(move);
			up.setAction(MotionEvent.ACTION_UP);

			mapView.dispatchTouchEvent(up);
		}

	}

	private class Zoomer implements Runnable {

		private final Coord upperLeft;
		private final Coord lowerRight;
		/**
		 * Counts failed attempts; the Zoomer reposts itself after the first two failures, so it
		 * runs at most three times.
		 */
		private int trials = 0;

		public Zoomer(Coord upperLeft, Coord lowerRight) {
			this.upperLeft = upperLeft;
			this.lowerRight = lowerRight;
		}

		@Override
		public void run() {
			try {
				Coordinates uL = aCoord2vCoord(upperLeft);
				Coordinates lR = aCoord2vCoord(lowerRight);
				mapView.zoomToBoundingBox(uL, lR, true);
			} catch (Exception e) {
				Log.w("Valtevo", "[VerizonMapViewWrapper] Zoomer failed : " + e);
				if (trials < 2) {
					handler.postDelayed(this, 250);
				}
				trials++;
			}
		}
	}

	/** Our wrapped MapView. */
	private MapView mapView;

	/** Our current overlay. */
	private ABasicOverlay overlay;

	private RelativeLayout container;

	private FrameLayout touchEventGrabber;

	private Handler handler;

	/**
	 * Reused point to avoid allocating a new {@link Point} on every pixel to
	 * coordinate conversion.
	 */
	private Point tmpPoint = new Point(0, 0);

	/**
	 * The initial map center, replaced by the latest known position if one is
	 * available.
	 */
	private Coordinates tmpCoordinates = new Coordinates(48.1, 11.8);

	/**
	 * Centres on the latest pushed position if one exists, otherwise on the default held in
	 * tmpCoordinates.
	 */
	public VerizonMapViewWrapper(Activity ac) {
		MapConfiguration master = new MapConfiguration(LBSManager
				.getNBIContext());

		Coord latestPosition = PushPluginController.instance()
				.getLatestPosition();
		if (latestPosition != null) {
			tmpCoordinates.setLatitude(latestPosition.getLat());
			tmpCoordinates.setLongitude(latestPosition.getLon());
		}
		master.setCenter(tmpCoordinates.getLatitude(),
				tmpCoordinates.getLongitude());
		master.setZoomButtons(true);
		master.setTrafficButton(false);
		master.setShowUncertaintyRadius(false);

		container = new RelativeLayout(ac);

		mapView = new MapView(ac);
		mapView.setConfiguration(master);

		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapView.setFocusable(true);
		mapView.mapShowLocation(false);
		mapView.showPinLayer(false);
		mapView.showTrafficLayer(false);
		mapView.showTrafficIncidentsLayer(false);
		mapView.setMapCenter(tmpCoordinates, false);

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(mapView,lParams);
        
        touchEventGrabber = new FrameLayout(ac);
        touchEventGrabber.setBackgroundDrawable(null);
        // Added after the MapView, so it lies on top and receives every touch first; the null
        // background keeps the map visible beneath it.
        container.addView(touchEventGrabber,new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lParams));
        
        // Bound to the main looper so that Zoomer retries run on the UI thread, whatever thread
        // calls animateTo.
        handler = new Handler(Looper.getMainLooper());
		
		
	}
	
	
	@Override
	public View getView() {
		return container;
	}

	@Override
	public void setOverlay(final ABasicOverlay newOverlay) {
		overlay = newOverlay;
		// The overlay is drawn on each map paint, and returning false leaves the library's own
		// painting unchanged.
		mapView.setOnMapPaintListener(new MapView.OnMapPaintListener() {
			@Override
			public boolean onMapPaint(MapView aMapView, Canvas c) {
				overlay.draw(c, VerizonMapViewWrapper.this, false);
				return false;
			}
		});

		touchEventGrabber.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Button hits are checked first, so the overlay never sees them and the map
				// buttons stay usable. Any other touch reaches the map only when the overlay does
				// not consume it.
				if (onMapButton(event) ||
				    !overlay.onTouchEvent(event, VerizonMapViewWrapper.this)) {
					mapView.dispatchTouchEvent(event);
				}

				postInvalidate();

				// Always consumes the event; the map gets touches only through the explicit
				// dispatch above.
				return true;
			}
		});

	}

	protected boolean onMapButton(MotionEvent event) {

		int count = mapButtonRects.size();
		// Keeps retrying the extraction while nothing has been found, because before layout the
		// children have zero size and are skipped.
		if (count <= 0) {
			extractMapButtonRects();
			count = mapButtonRects.size();
		}
		
		for (int i = 0; i < count; i++) {
			if (mapButtonRects.get(i).contains(
					(int) event.getX(),
					(int) event.getY())) {
				return true;
			}
		}
		
		return false;
	}


	private void extractMapButtonRects() {
		int count = mapView.getChildCount();
		
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			// A visible child smaller than the map in both dimensions is taken to be a button;
			// full-size layers are excluded.
			if (
					(child.getWidth() < mapView.getWidth()) &&
					(child.getHeight() < mapView.getHeight()) && 
					(child.getVisibility() == View.VISIBLE)) {
				Rect tmpRect = new Rect();
				child.getHitRect(tmpRect);
				if (tmpRect.width() > 0 && tmpRect.height() > 0) {
					mapButtonRects.add(tmpRect);
				}
			}
		}
	}

	@Override
	public void animateTo(Coord upperLeft, Coord lowerRight) {
		// Centres on the box midpoint first, for example upper left (48.2, 11.5) and lower right
		// (48.0, 11.7) give (48.1, 11.6).
		mapView.setMapCenter(
				new Coordinates((upperLeft.getLat() + lowerRight.getLat()) / 2d,
						(lowerRight.getLon() + upperLeft.getLon()) / 2d), true);

		// zoom to the bounding box a little later, after centering
		handler.postDelayed(new Zoomer(upperLeft, lowerRight), 250);
	}

	@Override
	public void postInvalidate() {
		mapView.postInvalidate();
		container.postInvalidate();
		
	}

	@Override
	public void cleanUp() {
		mapView = null;
		overlay = null;
	}


	@Override
	public int getHeight() {
		return mapView.getHeight();
	}

	@Override
	public Context getContext() {
		return mapView.getContext();
	}

	@Override
	public void zoomInFixing(int x, int y) {
		// Turns the touched pixel into coordinates and makes it the new centre one zoom level
		// deeper.
		Coordinates nuZoomCenter = mapView
				.convertMapXYToCoordinates(
						new Point(x, y));

		mapView.setCenterAndZoomLevel(nuZoomCenter,
				mapView.getZoomLevel() + 1, true);
	}

	@Override
	public void animateTo(Coord nuPosition) {
		mapView.setCenterAndZoomLevel(aCoord2vCoord(nuPosition),
				mapView.getZoomLevel(), true);
	}

	private static Coordinates aCoord2vCoord(Coord nuPosition) {
		return new Coordinates(nuPosition.getLat(), nuPosition.getLon());
	}

	@Override
	public int getWidth() {
		return mapView.getWidth();
	}

	@Override
	public android.graphics.Point coord2Pixels(Coord pos, android.graphics.Point tmpPoint) {
		// Writes into the caller's point when one is given, otherwise allocates one; either way
		// that point is returned.
		if (tmpPoint == null) {
			tmpPoint = new android.graphics.Point();
		}
		Point pix = mapView
				.convertCoordindatesToMapXY(aCoord2vCoord(pos));
		
		tmpPoint.x = pix.getX();
		tmpPoint.y = pix.getY();
		
		return tmpPoint;
	}

	@Override
	public Coord pixels2Coord(int x, int y, Coord tmpCoord) {
		if (tmpCoord == null) {
			tmpCoord = new Coord();
		}
		// Reuses the shared tmpPoint field, so each call overwrites the previous pixel values.
		tmpPoint.setX(x);
        tmpPoint.setY(y);
        setCoord(tmpCoord,mapView.convertMapXYToCoordinates(tmpPoint));
		
		return tmpCoord;
	}

	private void setCoord(Coord toSet, Coordinates from) {
        toSet.setLat(from.getLatitude());
        toSet.setLon(from.getLongitude());

    }

	/**
	 * Simulates dragging the map.
	 */
	@Override
	public void scrollBy(int deltaX, int deltaY) {
		// Don't know how to do this. Try to fake it.
		mapView.post(new Scroller(deltaX, deltaY));
	}

    /**
     * Sets the view type of the wrapped map.
     */
    public void setMapType(int mapType) {
    	mapView.setMapViewType(mapType);
    }
    
	@Override
	public boolean showStreetViewButton() {
		return false;
	}

	@Override
	public void routeTo(BasicMapScreen mapScreen,Coord navigationTarget, String navigationTargetName) {
		navigateTo(mapScreen,navigationTarget, navigationTargetName);
	}

	@Override
	public void navigateTo(BasicMapScreen mapScreen,
			Coord navigationTarget, String navigationTargetName) {
		// Briefly adds a pin for the target and logs the map's URL, then opens a geo URI of the
		// form geo:lat,lon in whichever app handles it, and removes all pins again.
		MapLocation tmpMapLocation = new MapLocation();
		tmpMapLocation.setType(4);
		tmpMapLocation.setLatitude(navigationTarget.getLat());
		tmpMapLocation.setLongitude(navigationTarget.getLon());
		
		Place tmpPlace = new Place();
		tmpPlace.setName(navigationTargetName);
		tmpPlace.setLocation(tmpMapLocation);
		
		Pin fakePin = new Pin(4, tmpPlace);
		
		getMapView().addPin(fakePin,true,true);
		
		String url = getMapView().mapToURL();
		System.out.println("MAP URL: " + url);
		
		Intent intent = new Intent(
		          android.content.Intent.ACTION_VIEW, 
		          Uri.parse("geo:" + Utilities.getDelocalizedNumberString(navigationTarget.getLat())  + "," + Utilities.getDelocalizedNumberString(navigationTarget.getLon()) ));
		getMapView().getContext().startActivity(intent);
		getMapView().removeAllPins();
	}

	@Override
	public RelativeLayout.LayoutParams getMapButtonsLayout() {
		// Places the screen's map buttons at the bottom left at their natural size.
		RelativeLayout.LayoutParams ret = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.WRAP_CONTENT,
	            RelativeLayout.LayoutParams.WRAP_CONTENT);
	        ret.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        ret.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		return ret;
	}

	public MapView getMapView() {
		return mapView;
	}

}
