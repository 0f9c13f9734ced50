/*
 * Shows a map drawn by a MapController. setConfiguration builds the layer options and the
 * controller; onDraw then paints the controller's rendered bitmap, touches go to the controller,
 * and the public methods move the map or switch layers through it. The controller calls back
 * through MapViewListener to move the viewport, change the zoom bounds and show or hide the
 * buttons. Before setConfiguration, drawing and touch do nothing, and most public methods must not
 * be called.
 */
package com.alvatec.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.Point;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.data.TrafficIncident;

import zendelia.LayerOptions;
import zendelia.MapController;
import zendelia.MapViewListener;
import zendelia.PinLayer;

/**
 * A tiled map: road, satellite or hybrid tiles from the map server, panned by dragging and zoomed
 * by double tap or the zoom buttons, with layers for pins, traffic, the route and the location.
 * setConfiguration must come first; it gives the SDK context and the start center.
 */
public class MapView extends ViewGroup implements MapViewListener {

    /** Called after the map is drawn, to draw over it. */
    public interface OnMapPaintListener {
        /**
         * onDraw does not use the returned value.
         */
        boolean onMapPaint(MapView view, Canvas canvas);
    }

    /**
     * These zoom bounds go into the options at configuration; later the options' bounds can change
     * through setMinZoom and setMaxZoom.
     */
    public static final int MIN_ZOOM = 1;
    public static final int MAX_ZOOM = 18;

    /**
     * Null until setConfiguration.
     */
    private MapController controller;
    private LayerOptions options;
    private OnMapPaintListener paintListener;
    /**
     * Both zoom buttons exist or neither does; onLayout and setZoomControls each test only one of
     * them.
     */
    private Button zoomIn;
    private Button zoomOut;
    private Button trafficButton;

    public MapView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; without this call the map would never be painted.
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(230, 228, 224));
        // Registering makes the activity forward pause, resume and destroy to this view.
        if (context instanceof MapActivity) {
            ((MapActivity) context).addMapView(this);
        }
    }

    public void setConfiguration(MapConfiguration configuration) {
        // The viewport starts at the full display size, not the view size; onSizeChanged fits it
        // to the real size once the view is laid out.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        options = new LayerOptions();
        options.setTileSize(256);
        options.setMinZoom(MIN_ZOOM);
        options.setMaxZoom(MAX_ZOOM);
        options.setZoomLevel(12);
        options.setCenter(configuration.getCenterLatitude(), configuration.getCenterLongitude());
        options.setViewport(new Rectangle(0, 0, metrics.widthPixels, metrics.heightPixels));
        options.setVisible(true);
        options.setLabelOne("road");
        options.setLabelTwo("png");
        // Chosen by screen density: a density of 1.5 or 2 gives 192, and a density of 1.0 or lower
        // gives 96.
        options.setLabelThree(metrics.density > 1.0f ? "192" : "96");
        options.setZoomButtons(configuration.hasZoomButtons());
        options.setTrafficButton(configuration.hasTrafficButton());
        controller = new MapController(configuration.getNBIContext(), options, this, this);
        controller.getLocationLayer().setShowRing(configuration.isShowUncertaintyRadius());
        if (configuration.hasZoomButtons()) {
            zoomIn = button("+", 1);
            zoomOut = button("-", -1);
        }
        if (configuration.hasTrafficButton()) {
            trafficButton = new Button(getContext());
            trafficButton.setText("Traffic");
            trafficButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Toggles the traffic layer, reading its current visibility on each click.
                    showTrafficLayer(!controller.isTrafficLayerVisible());
                }
            });
            addView(trafficButton);
        }
    }

    private Button button(String label, final int step) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Steps one level from the controller's current zoom: +1 for the plus button, -1
                // for the minus button.
                controller.zoomTo(controller.getZoomLevel() + step, false, true);
            }
        });
        addView(button);
        return button;
    }

    /** The engine behind this view. */
    public MapController getMapController() {
        return controller;
    }

    // moving the map

    public void setMapCenter(Coordinates center, boolean animate) {
        controller.moveTo(center.getLatitude(), center.getLongitude(), animate, true);
    }

    public void setCenterAndZoomLevel(Coordinates center, int zoom, boolean animate) {
        controller.moveTo(center.getLatitude(), center.getLongitude(), zoom, animate, true);
    }

    public int getZoomLevel() {
        return controller.getZoomLevel();
    }

    /** Shows the area between two corners as large as it fits. */
    public void zoomToBoundingBox(Coordinates corner1, Coordinates corner2, boolean animate) {
        // The corners may come in any order; max and min sort them, so (40,-74) and (41,-75) give
        // north 41, south 40, west -75 and east -74.
        double north = Math.max(corner1.getLatitude(), corner2.getLatitude());
        double south = Math.min(corner1.getLatitude(), corner2.getLatitude());
        double west = Math.min(corner1.getLongitude(), corner2.getLongitude());
        double east = Math.max(corner1.getLongitude(), corner2.getLongitude());
        // One-element arrays receive the target center and zoom from computeZoomTarget.
        double[] lat = new double[1];
        double[] lon = new double[1];
        int[] zoom = new int[1];
        controller.getProjection().computeZoomTarget(0, 0, north, west, south, east, 0f, lat, lon, zoom);
        controller.moveTo(lat[0], lon[0], zoom[0], animate, true);
    }

    public Coordinates convertMapXYToCoordinates(Point point) {
        double[] geo = new double[2];
        controller.getProjection().screenToGeo(point.getX(), point.getY(), geo);
        // geo holds latitude, then longitude.
        return new Coordinates(geo[0], geo[1]);
    }

    public Point convertCoordindatesToMapXY(Coordinates coordinates) {
        int[] xy = new int[2];
        controller.getProjection().geoToScreen(coordinates.getLatitude(), coordinates.getLongitude(), xy);
        return new Point(xy[0], xy[1]);
    }

    /** 1 road, 2 satellite, 4 hybrid. */
    public void setMapViewType(int type) {
        // Any value other than 2 or 4, such as 0 or 3, gives the road map.
        controller.setMapType(type == 2 ? "satellite" : type == 4 ? "hybrid" : "road", true);
    }

    // layers

    public void mapShowLocation(boolean show) {
        controller.getLocationLayer().setVisible(show);
        // Showing or hiding the location and pin layers only repaints the view, while the traffic,
        // incident and route changes call refresh on the controller instead.
        invalidate();
    }

    public void showPinLayer(boolean show) {
        controller.getPinOverlay().setVisible(show);
        invalidate();
    }

    public void showTrafficLayer(boolean show) {
        controller.getTrafficLayer().setVisible(show);
        controller.refresh(false, false);
    }

    public void showTrafficIncidentsLayer(boolean show) {
        controller.getIncidentLayer().setVisible(show);
        controller.refresh(false, false);
    }

    /**
     * Shows one or two routes, drawn by the server in the given colors (RRGGBB), and zooms to the
     * first one when asked.
     */
    public void showRouteLayer(ManeuverList route1, ManeuverList route2, String color1, String color2, boolean show,
            boolean zoomToRoute) {
        controller.getRouteLayer().setRoutes(route1, route2, color1, color2);
        controller.getRouteLayer().setVisible(show);
        // A null first route skips the zoom even when zoomToRoute is set; the refresh below runs
        // instead.
        if (zoomToRoute && route1 != null) {
            BoundingBox box = route1.routeBoundingBox();
            // Zooms without animation; the refresh in the else branch is skipped on this path.
            zoomToBoundingBox(box.getPoint1(), box.getPoint2(), false);
        } else {
            controller.refresh(false, false);
        }
    }

    // pins

    /** Adds a pin; select shows its label, center moves the map to it. */
    public void addPin(Pin pin, boolean select, boolean center) {
        controller.getPinOverlay().addPin(pin, select, center, true);
    }

    public void removeAllPins() {
        controller.getPinOverlay().removeAllPins();
    }

    /**
     * The map as a geo URI: its center and zoom, and the first pin's location and title as the
     * query.
     */
    public String mapToURL() {
        // For a center of 40.7,-74.0 at zoom 12 and a first pin at 40.75,-73.99 titled Cafe Nord,
        // this builds geo:40.7,-74.0?z=12&q=40.75,-73.99(Cafe%20Nord).
        StringBuilder url = new StringBuilder("geo:").append(controller.getCenterLatitude()).append(',')
                .append(controller.getCenterLongitude()).append("?z=").append(getZoomLevel());
        PinLayer pins = controller.getPinOverlay();
        // Only the first pin counts; with no pins, the query part is left out.
        if (pins.size() > 0) {
            Pin pin = pins.getPin(0);
            url.append("&q=").append(pin.getPlace().getLocation().getLatitude()).append(',')
                    .append(pin.getPlace().getLocation().getLongitude());
            // The title is the name of the pin's place, so a pin without a name gets no
            // parentheses; Uri.encode keeps spaces and brackets in the name from breaking the URI.
            if (pin.getTitle() != null) {
                url.append('(').append(android.net.Uri.encode(pin.getTitle())).append(')');
            }
        }
        return url.toString();
    }

    public void setOnMapPaintListener(OnMapPaintListener listener) {
        this.paintListener = listener;
    }

    // the view

    void onPause() {
        // Drops pending tile downloads while the activity is paused; onResume refreshes the map
        // again.
        controller.getTileFetcher().cancelRequest();
    }

    void onResume() {
        controller.refresh(false, false);
    }

    void destroy() {
        controller.destroy();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Measures the buttons AT_MOST the map's own size, so each takes its wrapped size within
        // the view's bounds.
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    /** The zoom buttons sit at the bottom right, the traffic button at the top right. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child layout uses this view's own coordinates, so only the width and height matter.
        int right = r - l;
        int bottom = b - t;
        if (zoomOut != null) {
            // For a 480x800 view and 60x50 buttons, zoomOut takes 420,750 to 480,800, and zoomIn
            // sits just above it at 420,700 to 480,750.
            zoomOut.layout(right - zoomOut.getMeasuredWidth(), bottom - zoomOut.getMeasuredHeight(), right, bottom);
            int top = bottom - zoomOut.getMeasuredHeight();
            zoomIn.layout(right - zoomIn.getMeasuredWidth(), top - zoomIn.getMeasuredHeight(), right, top);
        }
        if (trafficButton != null) {
            trafficButton.layout(right - trafficButton.getMeasuredWidth(), 0, right, trafficButton.getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the time before setConfiguration and the zero sizes of a view not yet laid out.
        if (controller != null && w > 0 && h > 0) {
            controller.fitBounds(new Rectangle(0, 0, w, h));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (controller == null) {
            return;
        }
        // Draws the rendered bitmap at the view's top left; a null bitmap leaves only the
        // background color.
        Bitmap map = controller.getTileSource().renderCenter(true);
        if (map != null) {
            canvas.drawBitmap(map, 0, 0, null);
        }
        if (paintListener != null) {
            // Runs after the map, so whatever the listener draws lands on top.
            paintListener.onMapPaint(this, canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller == null) {
            // An unconfigured view lets touches pass through.
            return false;
        }
        controller.onTouchEvent(event);
        // Claims every event, so the later moves and ups of a gesture also reach the controller.
        return true;
    }

    // MapViewListener: what the layers ask of the view

    public void setViewport(double latitude, double longitude, double zoom, boolean animate, boolean redraw) {
        // Truncates the zoom, so a zoom of 12.7 moves to level 12.
        controller.moveTo(latitude, longitude, (int) zoom, animate, redraw);
    }

    /** Pin labels are drawn each time; none is cached. */
    public void drawOverlay(Canvas canvas, int index, int x, int y) {
    }

    public Rectangle getTileBounds(int index, int x, int y) {
        return null;
    }

    public void showIncident(TrafficIncident incident) {
    }

    public void setMinZoom(int zoom) {
        // Changes the options object the controller was built with; this needs setConfiguration
        // first.
        options.setMinZoom(zoom);
    }

    public void setMaxZoom(int zoom) {
        options.setMaxZoom(zoom);
    }

    public void setPinPosition(int x, int y) {
    }

    public void setZoomControls(boolean visible, boolean enabled) {
        if (zoomIn != null) {
            // Uses GONE rather than INVISIBLE, so hidden buttons take no layout space.
            zoomIn.setVisibility(visible ? VISIBLE : GONE);
            zoomOut.setVisibility(visible ? VISIBLE : GONE);
            zoomIn.setEnabled(enabled);
            zoomOut.setEnabled(enabled);
        }
    }

    public void setTrafficControls(boolean visible, boolean enabled) {
        if (trafficButton != null) {
            trafficButton.setVisibility(visible ? VISIBLE : GONE);
            trafficButton.setEnabled(enabled);
        }
    }

    public void setCompassEnabled(boolean visible, boolean enabled) {
    }

    public boolean onPinDragEnd(int pinId, Coordinates coordinates) {
        return false;
    }

    public boolean onPinDragRequest(int pinId) {
        return false;
    }

    public boolean onPinDropEvent(int x, int y) {
        return false;
    }

    public boolean onPinTouched(int pinId, boolean selected) {
        return false;
    }
}
