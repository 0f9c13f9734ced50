/*
 * Shows one event as a marker on the map and frames the view around it. The constructor loads the
 * marker and arrow drawables, scales the marker's anchor offset, sets the header to the event
 * headline and updates the street-view button for the event position. drawContent paints the
 * cached eventPoint, which invalidateContentSynch refreshes from the event. The bounding box
 * covers both the event and the latest own position, and the event also serves as navigation
 * target. A null event is covered by an empty Coord and empty strings.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.shape.Coord;

/**
 * Overlay to show a single event.
 * 
 */
public class SingleEventOverlay extends ABasicOverlay {

    /**
     * Pixel offset from the marker image's corner to its anchor, passed to drawLocation; with a
     * SIZE_MULTIPLICATOR of 1.5, the values 17 and 47 become (25, 70) after truncation.
     */
    private Point eventPosOffset = new Point();

    private Drawable eventPosDrawable;

    private Drawable eventPosArrowDrawable;

    private final IPushEvent event;

    /**
     * invalidateContentSynch copies new values into this same instance with set, and does not
     * replace the object.
     */
    private Coord eventPoint;

    // /CONSTRUCTION

    public SingleEventOverlay(BasicMapScreen mapScreen, IMapView mapView, IPushEvent event) {
        super(mapView);

        Context context = mapView.getContext();
        this.eventPosDrawable = context.getResources().getDrawable(
                ResourceTranslator.getDrawableId("aq_map_marker_single"));
        this.eventPosOffset.x = (int) (17f * GuiSettings.SIZE_MULTIPLICATOR);
        this.eventPosOffset.y = (int) (47f * GuiSettings.SIZE_MULTIPLICATOR);
        this.eventPosArrowDrawable = context.getResources().getDrawable(
                ResourceTranslator.getDrawableId("aq_map_arrow_2"));

        this.event = event;
        // A null event gets a fresh Coord, so drawing and invalidation still have an object to
        // work on.
        this.eventPoint = (event == null ? new Coord() : event.getMapPosition());
        mapScreen.getHeader().showTitle(event == null ? "" : event.getHeadline());

        // update button in street view case
        if (event != null && this.eventPoint != null) {
            mapScreen.updateStreetViewButton(this.eventPoint);
        }
    }

    public void requestRepaint() {
        // intentionally blank
    }

    @Override
    protected boolean drawContent(Canvas c, IMapView mapView) {
        drawLocation(c, mapView, this.eventPoint, this.eventPosDrawable, this.eventPosOffset, this.eventPosArrowDrawable);
        return false;
    }

    public void getContentBoundingCoordinates(Coord upperLeft, Coord lowerRight) {
        // our bounding box is between my position and event position
        Coord myPos = PushPluginController.instance().getLatestPosition();
        Coord eventPos = (this.event == null ? new Coord() : this.event.getMapPosition());

        // The box collapses to the single event point.
        if (myPos == null) {
            // our position is not known - only take into account the event position
            upperLeft.setLat(eventPos.getLat());
            upperLeft.setLon(eventPos.getLon());
            lowerRight.setLat(eventPos.getLat());
            lowerRight.setLon(eventPos.getLon());
        }
        else {
            // now include our position into the resulting bounding box
            upperLeft.setLat(myPos.getLat());
            upperLeft.setLon(myPos.getLon());
            lowerRight.setLat(myPos.getLat());
            lowerRight.setLon(myPos.getLon());

            // The box starts as the single point myPos, so on each axis at most one side needs
            // widening and else-if is enough. Example: myPos (48.0, 11.0) and event (48.5, 10.5)
            // give upperLeft (48.5, 10.5) and lowerRight (48.0, 11.0).
            if (eventPos.getLon() < upperLeft.getLon()) {
                upperLeft.setLon(eventPos.getLon());
            }
            else if (eventPos.getLon() > lowerRight.getLon()) {
                lowerRight.setLon(eventPos.getLon());
            }

            if (eventPos.getLat() > upperLeft.getLat()) {
                upperLeft.setLat(eventPos.getLat());
            }
            else if (eventPos.getLat() < lowerRight.getLat()) {
                lowerRight.setLat(eventPos.getLat());
            }
        }
    }

    @Override
    public void invalidateContentSynch() {
        this.eventPoint.set(this.event == null ? new Coord() : this.event.getMapPosition());
    }

    public boolean handleTap(float x, float y) {
        return false;
    }

    public void doCleanUp() {
        // Clears the drawable references once the overlay is cleaned up, so they can be garbage
        // collected.
        this.eventPosArrowDrawable = null;
        this.eventPosDrawable = null;
    }

    protected boolean elementLongClicked() {
        return false;
    }

    public boolean showRouteButton() {
        return true;
    }

    @Override
    public Coord getNavigationTarget() {
        // With no event, the route target falls back to the latest own position.
        return (this.event == null ? PushPluginController.instance().getLatestPosition() : this.event.getMapPosition());
    }

    @Override
    public String getNavigationTargetName() {
        // The headline is URL-encoded before it is returned as the target name.
        return (this.event == null ? "" : Util.urlEncode(this.event.getHeadline()));
    }

} // class
