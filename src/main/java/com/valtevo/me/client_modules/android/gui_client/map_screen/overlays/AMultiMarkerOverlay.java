package com.valtevo.me.client_modules.android.gui_client.map_screen.overlays;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicMapLegend;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;
import com.valtevo.me.client_modules.android.widgets.IInvalidationListener;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.trax.shared.shape.Coord;

import java.util.Comparator;

/**
 * Top class for map overlays handling multiple markers.
 * The markers are drawn on the mapview; if the visible region does not
 * show the selected marker, it's drawn at the rim and can be clicked there.
 */
public abstract class AMultiMarkerOverlay extends ABasicOverlay implements IInvalidationListener {

	/** Nr. of steps in rainbow coloring system */
	protected static final int RAINBOW_STEPS = 15;

	/**
	 * Factor to enlarge the actual rim-point of the marker picture to the area it can be clicked.
	 */
	private static final float RIM_CLICK_ENLARGEMENT_FACTOR = .15f;

	// for trackball selection:
	private float MAX_TRACKBALL_SELECT_DISTANCE = 15f * GuiSettings.SIZE_MULTIPLICATOR;

	/** Rainbow coloring system */
	protected static int rainbow[] = null;

	/** Catch color if index > RAINBOW_STEPS */
	protected final static int elseColor = Color.GRAY;

	protected Rect markerBigSizeRect = new Rect();

	/** The markers are sorted by latitude to be visible correctly */
	protected static Comparator<IMapMarker> latSorter = new Comparator<IMapMarker>() {
		@Override
		public int compare(IMapMarker object1, IMapMarker object2) {
			// Higher latitude sorts first, so markers are drawn north to south and each southern
			// marker is painted over the ones above it. Equal latitudes compare as 0.
			return object1.getCoord().getLat() == object2.getCoord().getLat() ? 0 : (object1.getCoord().getLat() > object2.getCoord().getLat() ? -1 : 1);
		}
	};

	/** A buffer used to avoid repeated allocation of points */
	protected Point tmpPoint = new Point();

	/** The markers stored in this array.
	 * 	Also: the index of the current selection refers to the marker
	 *  their channel id fits to.
	 * */
	protected IMapMarker[] mapMarkers = null;

	/** Index of the current selection.
	 * 	Also: the index of the current selection refers to the marker
	 *  their channel id fits to.
	 * */
	protected int currentMarkerIndex = 0;

	/** True if the street view button should be shown. Default: yes. */
	protected boolean shouldDisplayStreetView = true;

	/** Dirty flag to recalculate the markers content */
	private boolean mapMarkersDirty = true;

	/** The legend showing the markers, may be null */
	protected ABasicMapLegend legend;

	/** The screen this overlay is shown on */
	protected BasicMapScreen mapScreen;

	public AMultiMarkerOverlay(BasicMapScreen mapScreen, ABasicMapLegend legend, IMapView mapView) {
		super(mapView);
		this.legend = legend;
		this.mapScreen = mapScreen;

		if (this.legend != null) {
			legend.setOverlay(this);
		}

		// init rainbow:
		if (rainbow == null) {
			// The table is static and shared by every overlay. Only the first constructor fills
			// it.
			rainbow = new int[RAINBOW_STEPS];
			float[] hsv = new float[3];
			hsv[1] = 1;
			hsv[2] = 1;

			for (int i = 0; i < rainbow.length; i++) {
				// Full saturation and value, with the hue spread over 0 to 290 degrees. With 15
				// steps the hue grows by about 19.3 per step, so i = 3 gives 58, and the last
				// entry, 270.7, stays short of wrapping back to red.
				hsv[0] = 290f / RAINBOW_STEPS * i;
				rainbow[i] = Color.HSVToColor(hsv);
			}
		}
	}

	/**
	 * Returns a color to a marker out of the rainbow array.
	 * 
	 * @param mpe
	 *        The marker to find the color for
	 * @return The color to the marker
	 */
	protected int getColorToMarker(IMapMarker mpe) {
		// Channel indexes of 15 or more fall back to gray.
		return (mpe.getChannelIndex() < RAINBOW_STEPS) ? rainbow[mpe.getChannelIndex()] : elseColor;
	}

	/**
	 * Returns a color to any nr. out of the rainbow array.
	 * 
	 * @param index
	 *        The index to return the color for
	 * @return The color to the marker
	 */
	protected int getColorToIndex(int index) {
		return (index >= 0 && index < RAINBOW_STEPS) ? rainbow[index] : elseColor;
	}

	/** Show next event if user moves the scrollball */
	@Override
	public boolean onTrackballEvent(MotionEvent event, IMapView mapView) {

		// Looks only around the view centre, and the current selection may be picked again.
		IMapMarker tappedMarker = findClosestMarker(mapView.getWidth() / 2, mapView.getHeight() / 2, MAX_TRACKBALL_SELECT_DISTANCE, true);

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// show current point and its description:
			if (legend != null) {
				legend.injectClick();
			}
		}

		if (tappedMarker != null) {
			changeCurrentMarkerIndex(tappedMarker.getChannelIndex(), false);
		}

		// Reports the event as not consumed.
		return false;
	}

	/**
	 * Returns true if there is stuff to be drawn in the map footer.
	 */
	@Override
	protected boolean hasContentFooter() {
		return true;
	}

	/**
	 * Draw every event on map and call callbacks for drawing rim pushevents.
	 * 
	 * @see com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#drawContent(android.graphics.Canvas,
	 *      com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView)
	 */
	@Override
	protected boolean drawContent(Canvas canvas, IMapView mapView) {
		// first draw the events on map

		// true if any marker still animates and needs another redraw
		boolean needsInvalidation = false;

		// current selected marker will be drawn last
		IMapMarker activeMarker = null;
		// Position of the previously handled marker, used to spread out markers that fall on the
		// same pixel.
		int lastX = -1, lastY = -1;

		// create local var to avoid side-effects
		IMapMarker[] mapMarkersCopy = getMapMarkers();

		// This call may rebuild the array if it is dirty. The loop uses this one snapshot
		// throughout.
		int mapMarkersLength = mapMarkersCopy.length;
		for (int i = 0; i < mapMarkersLength; i++) {
			IMapMarker currentMarker = mapMarkersCopy[i];

			// The selected marker is skipped here and drawn after the loop, so it ends up on top.
			// If several markers share the index, the last one wins.
			if (currentMarker.getChannelIndex() == currentMarkerIndex) {
				activeMarker = currentMarker;
				activeMarker.setCurrentlyPainted(true);
				activeMarker.setSelected(true);
				continue;
			}
			else {
				mapView.coord2Pixels(currentMarker.getCoord(), tmpPoint);

				// is current position currently inside screen?
				currentMarker.setCurrentlyPainted(isOnScreen(tmpPoint, currentMarker));
				currentMarker.setSelected(false);

				// draw markers which are on screen
				if (currentMarker.isCurrentlyPainted()) {

					currentMarker.setCarouselColor(getColorToIndex(currentMarker.getChannelIndex()));

					// draw a little bit apart to not touch the previous one:
					if (tmpPoint.y == lastY && tmpPoint.x == lastX) {
						// Only compared with the marker just before it in latitude order, so
						// markers on one pixel further apart in the array are not spread.
						tmpPoint.x += 2;
					}
					needsInvalidation |= currentMarker.drawYourself(canvas, tmpPoint);
					// Receives the shared buffer, so the marker must copy the values and not keep
					// the object.
					currentMarker.setLastPaintPoint(tmpPoint);
				}

				// save new last values:
				lastX = tmpPoint.x;
				// Updated even for markers that are off screen.
				lastY = tmpPoint.y;
			}
		}

		// finally: draw active point if it is defined:
		if (activeMarker != null) {
			mapView.coord2Pixels(activeMarker.getCoord(), tmpPoint);
			activeMarker.setCarouselColor(getColorToIndex(activeMarker.getChannelIndex()));

			if (isOnScreen(tmpPoint, activeMarker)) {
				needsInvalidation |= activeMarker.drawYourself(canvas, tmpPoint);
			}
			else {
				// Moves tmpPoint from the off-screen position to a point on the canvas rim.
				getRimLocation(canvas, tmpPoint, tmpPoint);

				// register new rim click object:
				RimClickObject nuRimObject = getNewRimObject();
				nuRimObject.coord.set(activeMarker.getCoord());
				float clickSize = activeMarker.getRimClickRectSize();
				float enlargement = clickSize * RIM_CLICK_ENLARGEMENT_FACTOR;

				// Square centred on the rim point, grown by 15% of the click size on every side.
				// Example: clickSize 40 gives enlargement 6, so the rect runs from x-26 to x+26
				// and is 52 px wide.
				nuRimObject.rect.left = (int) (tmpPoint.x - enlargement - clickSize / 2);
				nuRimObject.rect.top = (int) (tmpPoint.y - enlargement - clickSize / 2);
				nuRimObject.rect.right = (int) (nuRimObject.rect.left + clickSize + 2 * enlargement);
				nuRimObject.rect.bottom = (int) (nuRimObject.rect.top + clickSize + 2 * enlargement);

				activeRimObjects.add(nuRimObject);

				activeMarker.drawOnRim(canvas, tmpPoint);
			}
			activeMarker.setLastPaintPoint(tmpPoint);
		}

		// True while any marker is still animating, which asks for another frame.
		return needsInvalidation;
	}

	/** Create the map markers for later painting/handling */
	private IMapMarker[] rebuildMapMarkers() {
		IMapMarker[] ret = buildMapMarkers();
		mapMarkers = ret;
		// Cleared only after a successful build. If buildMapMarkers throws, the next getter call
		// tries again.
		mapMarkersDirty = false;

		return ret;
	}

	/** Call this to tell the overlay to recompute the markers: */
	protected void setMapMarkersDirty() {
		mapMarkersDirty = true;
	}

	/**
	 * Creates the markers of this overlay.
	 * 
	 * @return The markers of this overlay
	 */
	protected abstract IMapMarker[] buildMapMarkers();

	/**
	 * Return true if given point is inside screen.
	 * 
	 * @param p
	 *        The point
	 * @param optionalOffsetMarker
	 *        Paint can take content offsets into consideration (to calculate a longer clip condition). Can be null if no
	 *        check is necessary.
	 * @see {@link IMapMarker#isPaintedIn(float, float, Rect)}
	 * @return True if point is inside screen
	 */
	protected boolean isOnScreen(Point p, IMapMarker optionalOffsetMarker) {
		if (optionalOffsetMarker != null) {
			return optionalOffsetMarker.isPaintedIn(p.x, p.y, tmpClipBounds);
		}
		else {
			// Without a marker, only the bare point is tested. Right and bottom are exclusive.
			return p.x >= 0 && p.x < tmpClipBounds.right && p.y >= 0 && p.y < tmpClipBounds.bottom;
		}
	}

	/**
	 * Returns all markers.
	 * 
	 * @return All markers
	 */
	public IMapMarker[] getMapMarkers() {

		// Rebuilds lazily on the first call after setMapMarkersDirty(). Callers hold the returned
		// array, since a later call may replace the field.
		if (mapMarkersDirty || mapMarkers == null) {
			return rebuildMapMarkers();
		}

		return mapMarkers;
	}

	/**
	 * Returns bounding coordinates of this content.
	 * 
	 * @see com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#getContentBoundingCoordinates(com.valtevo.trax.shared.shape.Coord,
	 *      com.valtevo.trax.shared.shape.Coord)
	 */
	@Override
	public void getContentBoundingCoordinates(Coord upperLeft, Coord lowerRight) {
		IMapMarker[] mapMarkersCopy = getMapMarkers();
		int mapMarkersCopyLength = mapMarkersCopy.length;
		Coord myPos = PushPluginController.instance().getLatestPosition();
		// The bounding box is seeded with the user's latest position. Without one it uses the
		// first marker, and failing that a default Coord. The seed point is always inside the
		// result.
		if (myPos == null) {
			if (mapMarkersCopyLength > 0) {
				myPos = new Coord(mapMarkersCopy[0].getCoord());
			}

			if (myPos == null) {
				myPos = new Coord();
			}
		}

		upperLeft.setLat(myPos.getLat());
		upperLeft.setLon(myPos.getLon());
		lowerRight.setLat(myPos.getLat());
		lowerRight.setLon(myPos.getLon());

		for (int i = 0; i < mapMarkersCopyLength; i++) {
			Coord currentMapPos = mapMarkersCopy[i].getCoord();

			// skip markers without a coordinate
			if (currentMapPos != null) {
				// The box only ever grows from a single point, so a value beyond one side cannot
				// also lie beyond the opposite side.
				if (currentMapPos.getLon() < upperLeft.getLon()) {
					upperLeft.setLon(currentMapPos.getLon());
				}
				else if (currentMapPos.getLon() > lowerRight.getLon()) {
					lowerRight.setLon(currentMapPos.getLon());
				}

				// Latitude grows northwards, so upperLeft keeps the maximum and lowerRight the
				// minimum.
				if (currentMapPos.getLat() > upperLeft.getLat()) {
					upperLeft.setLat(currentMapPos.getLat());
				}
				else if (currentMapPos.getLat() < lowerRight.getLat()) {
					lowerRight.setLat(currentMapPos.getLat());
				}
			}
		}
	}

	/**
	 * @return The marker the current index stands for.
	 */
	public IMapMarker getCurrentMarker() {
		return getMarkerToIndex(currentMarkerIndex);
	}

	/**
	 * Changes the current selected marker index and moves the mapview to it.
	 * 
	 * @param nuIndex
	 *        The new index
	 * @param focusOnNewMarker
	 */
	public void changeCurrentMarkerIndex(int nuIndex, boolean focusOnNewMarker) {
		changeCurrentMarkerIndex(nuIndex, focusOnNewMarker, true);
	}

	/**
	 * Changes the current selected marker index and moves the mapview to it.
	 * 
	 * @param nuIndex
	 *        The new index
	 * @param focusOnNewMarker
	 * @param doInvalidate
	 *        Set true if the (new positioned) view and legend should be invalidated
	 */
	public void changeCurrentMarkerIndex(int nuIndex, boolean focusOnNewMarker, boolean doInvalidate) {
		// Stored even if no marker has this channel index. getCurrentMarker() then returns null
		// and nothing is animated.
		currentMarkerIndex = nuIndex;

		if (doInvalidate) {
			// also: show new selection in legend:
			if (legend != null) {
				legend.setCurrentIndex(nuIndex);
			}

			// postInvalidate, so this can run outside the UI thread.
			mapView.postInvalidate();

			final IMapMarker currentMarker = getCurrentMarker();
			if (currentMarker != null && currentMarker.getCoord() != null) {
				final Coord markerCoord = currentMarker.getCoord();

				// local refs against nullification in mv thread:
				IMapView mapViewCopy = mapView;

				if (mapViewCopy != null) {
					mapViewCopy.animateTo(markerCoord);
				}

				// don't need update on trackball:
				if (focusOnNewMarker && shouldDisplayStreetView) {
					updateStreetViewButton();
				}
			}
		}
	}

	/** Updates the street view button of the map screen to the current marker */
	protected void updateStreetViewButton() {
		IMapMarker currentMarker = getCurrentMarker();
		if (currentMarker != null && currentMarker.getCoord() != null) {
			Coord markerCoord = currentMarker.getCoord();
			BasicMapScreen mapScreenCopy = mapScreen;
			if (mapScreenCopy != null) {
				mapScreenCopy.updateStreetViewButton(markerCoord);
			}
		}
	}

	/** Cleanup of markers: Invoke cleanup */
	protected void cleanupMapMarkers() {
		if (mapMarkers != null) {
			for (IMapMarker mapMarker : mapMarkers) {
				mapMarker.cleanUp();
			}
		}
	}

	/***************************************** change callback ********************************************************************/
	/**
	 * Call from outside to start invalidation of map and legend from outside of the thread which is drawing the map.
	 */
	@Override
	public void invalidateContentSynch() {
		// list changed: recalculate the markers next time the marker getter is called:
		setMapMarkersDirty();

		// Only marks the markers dirty. The rebuild happens on the next getMapMarkers() call,
		// usually in the draw pass.
		if (legend != null) {
			legend.invalidateContent();
		}
		IMapView mapViewCopy = mapView;
		if (mapViewCopy != null) {
			mapViewCopy.postInvalidate();
		}
	}

	@Override
	/** Free resources */
	public void doCleanUp() {
		if (legend != null) {
			legend.cleanUp();
		}

		cleanupMapMarkers();
		// Clearing the array means a later getMapMarkers() would build fresh markers.
		mapScreen = null;
		mapMarkers = null;
	}

	/**
	 * Returns a marker given by its index
	 * 
	 * @param index
	 *        Index of the marker
	 * @return The marker to the index or null if there is no marker standing for that index.
	 */
	public IMapMarker getMarkerToIndex(int index) {

		// create local var to avoid side-effects
		IMapMarker[] mapMarkersCopy = getMapMarkers();

		// Linear search by channel index, not array position, because the array is in latitude
		// order.
		for (int i = 0; i < mapMarkersCopy.length; i++) {
			if (mapMarkersCopy[i].getChannelIndex() == index) {
				return mapMarkersCopy[i];
			}
		}

		return null;
	}

	/**
	 * Handle taps on the view to select the closest marker
	 * @see com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#handleTap(float,
	 *      float)
	 */
	@Override
	public boolean handleTap(float x, float y) {
		// find closest marker if close enough:

		IMapMarker tappedMarker = findClosestMarker(x, y, GuiSettings.MAP_MAX_HIT_DISTANCE, false);
		if (tappedMarker != null) {
			changeCurrentMarkerIndex(tappedMarker.getChannelIndex(), true);
		}

		return false;
	}

	/**
	 * Finds and returns the closest marker to (x,y) or null if no marker has a close enough distance
	 * 
	 * @param x
	 *        The x position to find the closest marker
	 * @param y
	 *        The y position to find the closest marker
	 * @param maxDistance The maximum distance the closest marker can have
	 * @param includeSelected True if the currently selected marker may be returned
	 * @return The closest marker or null
	 */
	protected IMapMarker findClosestMarker(final float x, final float y, final float maxDistance, boolean includeSelected) {

		// create local var to avoid side-effects
		IMapMarker[] mapMarkersCopy = getMapMarkers();

		if (mapMarkersCopy == null) {
			return null;
		}

		int index = -1;
		float currentTapDistance, closestDistance = Float.MAX_VALUE;

		for (int i = 0; i < mapMarkersCopy.length; i++) {
			final IMapMarker currentMarker = mapMarkersCopy[i];

			// Markers off screen at the last draw cannot be hit. The selected one is excluded
			// unless includeSelected is set.
			if (!currentMarker.isCurrentlyPainted() || (!includeSelected && currentMarker.getChannelIndex() == currentMarkerIndex)) {
				continue;
			}

			// Squared distances are compared so that only one square root is taken at the end.
			// Example: 225 becomes 15, which must be strictly below maxDistance.
			if ((currentTapDistance = currentMarker.getSquaredTapDistance(x, y)) < closestDistance) {
				closestDistance = currentTapDistance;
				index = i;
			}
		}

		if (index < 0) {
			return null;
		}
		else if (Math.sqrt(closestDistance) < maxDistance) {
			return mapMarkersCopy[index];
		}

		return null;
	}

	/** Do a redraw if infos changed */
	@Override
	public void requestRepaint() {
		if (mapView != null) {
			mapView.postInvalidate();
		}
		if (legend != null) {
			legend.postInvalidate();
		}
	}

	/** Add buttons on the menu */
	@Override
	public void enrichMenu(Activity activity, Menu toEnrich) {
		// super - e.g. for route entry
		super.enrichMenu(activity, toEnrich);
	}

	/** Long clicks on elements are not handled */
	@Override
	protected boolean elementLongClicked() {
		return false;
	}

	/** Click on the marker: nothing to do here, subclasses may react */
	public void onClick(View v) {
	}

	/**
	 * Returns true for all classes which show their navigation targets in the footer
	 */
	@Override
	public boolean showRouteButton() {
		return true;
	}

	@Override
	public boolean showNavigateToMenuItem() {
		return true;
	}

	@Override
	public Coord getNavigationTarget() {
		IMapMarker currentMapMarker = getCurrentMarker();
		return currentMapMarker != null ? currentMapMarker.getCoord() : super.getNavigationTarget();
	}

	/** Callback for event generator: change of list triggers update */
	@Override
	public void invalidated() {
		requestRepaint();
	}

	/************************************** getters/setters ***********************************************************************************/
	public boolean isShouldDisplayStreetView() {
		return shouldDisplayStreetView;
	}

	public void setShouldDisplayStreetView(boolean shouldDisplayStreetView) {
		this.shouldDisplayStreetView = shouldDisplayStreetView;
	}
	
	@Override
	public int getLegendFrameCount(){
		IMapMarker[] mapMarkersCopy = getMapMarkers();
		return mapMarkersCopy == null ? 0 : mapMarkersCopy.length;
	}
	
	/**
	 * Changes the current selected marker index and moves the mapview to it.
	 * 
	 * @param index
	 *        The new index
	 * @param focusOnNewMarker
	 */
	@Override
	public void changeIndex(int index, boolean focusOnNewMarker){
		this.changeCurrentMarkerIndex(index, focusOnNewMarker);
	}
	
	public void changeIndex(int index, boolean focusOnNewMarker, boolean doInvalidate){
		this.changeCurrentMarkerIndex(index, focusOnNewMarker, doInvalidate);
	}
	
	@Override
	public int getColorToLegendIndex(int i){
		return this.getColorToIndex(i);
	}
}
