/*
 * Lets the user pick any point on the map, which the app then uses as the device's current
 * location. A tap, or a trackball release, turns on manual positioning in PushPluginController and
 * stores the picked coordinate through the inherited setter. Each change of the manual flag
 * updates the revert button on that button's UI thread. The first map view is a small square
 * around the latest known position, or around a fixed fallback coordinate, and the overlay draws
 * nothing itself.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen.overlays;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.trax.shared.shape.Coord;

/**
 * Overlay used for picking an arbitrary position, pretending this was the devices current position.
 * 
 */
public class PickFakePositionOverlay extends ABasicOverlay {

    /**
     * Added to and subtracted from both latitude and longitude of the centre, so the start box is
     * 0.036 degrees tall and wide.
     */
    private static final double START_ZOOM_RADIUS = 0.018;

    /**
     * Its enabled state follows the inherited isManualPositioned flag.
     */
    private Button revertButton;

    private TextView doneLabel;

    // /CONSTRUCTION

    public PickFakePositionOverlay(BasicMapScreen mapScreen, IMapView mapView, LinearLayout bottomRow) {
        super(mapView);

        mapScreen.getHeader().showTitle(
                mapScreen.getMapScreen().getResources().getString(ResourceTranslator.getStringId("change_your_location")));

        // Both widgets are looked up in the caller's bottomRow, so that layout must contain the
        // revert button and the label IDs.
        this.revertButton = ((Button) bottomRow.findViewById(ResourceTranslator.getWidgetId("but_revert_to_real_position")));
        // The button starts enabled only if a manual position is already active when the overlay
        // is built.
        this.revertButton.setEnabled(this.isManualPositioned);
        this.revertButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                revertToRealPositioning();
            }
        });
        this.revertButton.setText(StringProvider.instance().getString((short) 121));

        this.doneLabel = ((TextView) bottomRow.findViewById(ResourceTranslator.getWidgetId("label")));
        this.doneLabel.setText(StringProvider.instance().getString((short) 129));

        this.doneLabel.setTextColor(PluginColors.listscreen_Headline);

    } // CTOR

    public void doCleanUp() {
        // intentionally blank
    }

    public void requestRepaint() {
        // intentionally blank
    }

    public boolean alwaysShowSearchBar() {
        return true;
    }

    public void invalidateContentSynch() {
        // calculated on demand on getContentBoundingCoordinates()
    }

    @Override
    protected boolean drawContent(Canvas c, IMapView mapView) {
        // do not draw anything
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#setManualPositioned
     * (boolean)
     */
    @Override
    public void setManualPositioned(boolean nowManualPositioned) {
        // The superclass updates the flag first, so the posted runnable sees the new value.
        super.setManualPositioned(nowManualPositioned);

        // run on ui thread
        this.revertButton.post(new Runnable() {
            public void run() {
                revertButton.setEnabled(isManualPositioned);
            }
        });
    }

    @Override
    public boolean showRouteButton() {
        return false;
    }

    @Override
    protected boolean elementLongClicked() {
        return false;
    }

    @Override
    protected boolean hasContentFooter() {
        return true;
    }

    @Override
    public void getContentBoundingCoordinates(Coord upperLeft, Coord lowerRight) {
        // if we already have a position, return that area as bounding box -> prevents zoom over
        // whole planet. default: somewhere in Germany;)
        Coord myPos = PushPluginController.instance().getLatestPosition();
        // With no known position, a fixed fallback coordinate becomes the centre of the box.
        if (myPos == null) {
            myPos = new Coord(48.1, 11.8);
        }

        // Example: a position of (48.1, 11.8) gives upperLeft (48.118, 11.782) and lowerRight
        // (48.082, 11.818), so upper-left holds the larger latitude and the smaller longitude.
        upperLeft.setLat(myPos.getLat() + START_ZOOM_RADIUS);
        upperLeft.setLon(myPos.getLon() - START_ZOOM_RADIUS);
        lowerRight.setLat(myPos.getLat() - START_ZOOM_RADIUS);
        lowerRight.setLon(myPos.getLon() + START_ZOOM_RADIUS);
    }

    @Override
    public boolean handleTap(float x, float y) {
        // disable auto positioning
        PushPluginController.instance().toggleManualPositioning(true);

        // Float pixels are cut to ints before conversion, and returning true consumes the tap.
        setManualPositionTo(mapView.pixels2Coord((int) x, (int) y, null));
        setManualPositioned(true);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event, IMapView mapView) {
        boolean handled = false;

        // The press is only consumed, and the position is taken when the trackball is released.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handled = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            setManualPositioned(true);
            // The inherited tmpClipBounds gives the centre of the view, so a release picks
            // whatever lies at the middle of the map; here the flag is set before the position,
            // unlike in handleTap.
            setManualPositionTo(mapView.pixels2Coord(this.tmpClipBounds.width() / 2, this.tmpClipBounds.height() / 2, null));
            handled = true;
        }

        // Other actions, such as moves, return false and go on to other handlers.
        return handled;
    }

}
