package zendelia;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Rectangle;

/**
 * CircleOverlay - Rendering circle overlay.
 */
public final class CircleOverlay extends MapLayer {
    private int radius = 250;
    private boolean showRing = true;
    private MapPin center = new MapPin(4);

    /**
     * Constructor.
     *
     * @param ctx                    context
     * @param id                     id
     * @param mapLayerParams         params
     * @param mapViewStateContainer  map state container
     */
    protected CircleOverlay(NBIContext ctx, String id, MapLayer mapLayerParams, MapViewState mapViewStateContainer) {

        super(ctx, id, mapLayerParams, mapViewStateContainer);

        // The circle starts at the parent's map center until setCenter moves it.
        center.latitude = this.getParent().getCenterLatitude();
        center.longitude = this.getParent().getCenterLongitude();
    }

    /**
     * getCirclePoints - calculate diagonal endpoints of the circle.
     *
     * @param d the input distance
     * @return the calculated coordinates end points.
     */
    public final Coordinates[] getCirclePoints(int d) {

        // distance divided by the earth radius in meters
        double m = (double) d / 6.371302E06;
        // Degrees to radians.
        double lat = (Math.PI * center.getLatitude()) / 180;
        double lon = (Math.PI * center.getLongitude()) / 180;
        Coordinates coords[] = new Coordinates[2];
        // acos(cos(m)) gives back m for 0 <= m <= π, so latitude moves by the angular distance.
        // With d = 6371 m, m is about 0.001 rad, or 0.057°. coords[0] is north-west of the center
        // and coords[1] south-east.
        double lat1 = (lat + Math.acos(Math.cos(m))) * 180 / Math.PI;
        // The longitude offset comes from the spherical law of cosines at constant latitude: cos m
        // = sin²lat + cos²lat·cos Δlon. At the poles cos(lat) is 0 and the result is not finite.
        double lon1 = (lon - Math.acos((Math.cos(m) - Math.sin(lat) * Math.sin(lat)) / (Math.cos(lat) * Math.cos(lat)))) * 180 / Math.PI;
        coords[0] = new Coordinates(lat1, lon1);

        double lat2 = (lat - Math.acos(Math.cos(m))) * 180 / Math.PI;
        double lon2 = (lon + Math.acos((Math.cos(m) - Math.sin(lat) * Math.sin(lat)) / (Math.cos(lat) * Math.cos(lat)))) * 180 / Math.PI;
        coords[1] = new Coordinates(lat2, lon2);

        return coords;
    }

    /**
     * setCenter - set the center of the circle.
     *
     * @param c the center location of the circle to be set
     * @param d the radius of the circle
     * @return 0 if it succeeds
     */
    public final int setCenter(Coordinates c, int d) {
        // The values are copied, so later changes to c do not move the circle. This method always
        // returns 0.
        this.center.setLatitude(c.getLatitude());
        this.center.setLongitude(c.getLongitude());

        radius = d;
        return 0;
    }

    @Override
    public final void draw(Canvas canvas, Rectangle bbox, boolean tile) {
        if (!this.isVisible()) {
            return;
        }

        NestedLayer ms = (NestedLayer) this.getProjection();
        int[] pt = new int[2];

        if (tile) {
            ms.geoToTile(center.getLatitude(), center.getLongitude(), pt);
        } else {
            ms.geoToScreen(center.getLatitude(), center.getLongitude(), pt);
        }

        if (showRing) {
            double lt = center.getLatitude();
            double lng = center.getLongitude();

            // The pixel radius is read only after updating with the center latitude and the
            // current radius.
            ms.updateResolution(lt, radius);

            int accuradius = ms.getPixelSize();

            //needed for rendering the animation
            NestedLayer childms = ms.getChild();
            //Only update the accuracy circle while zooming in.
            AnimationController amc = this.getLayerManager();
            if (amc != null && amc.isZoomingIn() && childms != null) {

                int childRadius = childms.getPixelSize();
                // Interpolates between the child and parent pixel radius. For example, parent 100,
                // child 40 and zoom target 0.5 give 70; a target of 0 gives the child radius.
                accuradius = (int) ((ms.getPixelSize() - childms.getPixelSize()) * amc.getZoomTarget())
                        + childRadius;

            }

            // The pin's screen position must be refreshed before the circle and pin are drawn.
            center.updateScreenPosition(this);

            center.drawAccuracyCircle(canvas, accuradius);
            center.drawPin(canvas, bbox, this, false);

        }
    }

    @Override
    public final boolean onRouteEvent(TouchEventWrapper e) {
        return false;
    }

    /**
     * Returns a new Coordinates on each call, so callers cannot move the center through it.
     */
    public final Coordinates getCenter2() {
        return new Coordinates(center.getLatitude(), center.getLongitude());
    }

    @Override
    public final boolean onDown(MotionEvent e) {

        // Returning false leaves the touch unhandled by this layer.
        return false;
    }

    /**
     * Whether the accuracy ring is drawn around the location.
     */
    public final void setShowRing(boolean showRing) {
        this.showRing = showRing;
    }
}
