/*
 * Defines what a map component must supply: setting the viewport and the zoom limits, drawing onto
 * an Android Canvas, showing a traffic incident, giving a tile's bounds, placing a pin, showing
 * zoom, traffic and compass controls, and handling pin drag, drop and touch events, which each
 * return a boolean to the caller.
 */
package zendelia;

import android.graphics.Canvas;

import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.data.TrafficIncident;

public interface MapViewListener {
    void setViewport(double latitude, double longitude, double zoom, boolean animate, boolean redraw);

    void draw(Canvas canvas);

    void drawOverlay(Canvas canvas, int x, int y, int zoom);

    void showIncident(TrafficIncident incident);

    void setMinZoom(int zoom);

    void setMaxZoom(int zoom);

    Rectangle getTileBounds(int x, int y, int zoom);

    void setPinPosition(int x, int y);

    void setZoomControls(boolean visible, boolean enabled);

    void setTrafficControls(boolean visible, boolean enabled);

    void setCompassEnabled(boolean visible, boolean enabled);

    boolean onPinDragEnd(int pinId, Coordinates coordinates);

    boolean onPinDragRequest(int pinId);

    boolean onPinDropEvent(int x, int y);

    boolean onPinTouched(int pinId, boolean selected);
}
