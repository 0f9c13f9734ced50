/*
 * Map pin layer that fetches traffic incidents around the map center. The constructor builds one
 * reusable search request and a task that runs it. On each layout change, onLayoutChanged decides
 * from lastBounds, lastUpdateTime and whether a request is running if a new search is needed. When
 * it is, it stores a fixed-radius box around the center and sends the request. Drawing, the
 * selected pin and isEnabled all wait for isReady.
 */
package zendelia;

import android.graphics.Canvas;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Rectangle;

public final class TrafficIncidentLayer extends PinLayer
{

    public static final class ViewBounds
    {

        /**
         * The corners come from projecting the top-left and bottom-right screen pixels through the
         * transform. Index 0 of each array holds latitude and index 1 longitude.
         */
        public static ViewBounds fromViewport(double latitude, double longitude, MapTransform maptransform, Rectangle rectangle)
        {
            ViewBounds viewbounds;
            viewbounds = new ViewBounds();
            GeoPoint2 geopoint2 = new GeoPoint2(latitude, longitude);
            double topLeftCoords[] = new double[2];
            double bottomRightCoords[] = new double[2];
            maptransform.screenToGeo(0, 0, topLeftCoords);
            // The last pixel is width - 1 and height - 1 because pixel indices start at 0.
            maptransform.screenToGeo(rectangle.getWidth() - 1, rectangle.getHeight() - 1, bottomRightCoords);
            double topLeftLat = topLeftCoords[0];
            double topLeftLon = topLeftCoords[1];
            viewbounds.topLeft = new GeoPoint2(topLeftLat, topLeftLon);
            double bottomRightLat = bottomRightCoords[0];
            double bottomRightLon = bottomRightCoords[1];
            viewbounds.bottomRight = new GeoPoint2(bottomRightLat, bottomRightLon);
            return viewbounds;
        }

        GeoPoint2 topLeft;
        GeoPoint2 bottomRight;

        public ViewBounds()
        {
        }
    }


    /**
     * The same request object is reused for every search; only its origin, bounds and display mode
     * change per call.
     */
    TrafficIncidentSearch request;
    BaseTask client;
    /**
     * Holds the box around the center that was last searched, not the on-screen area.
     */
    ViewBounds lastBounds;
    /**
     * Milliseconds, compared against System.currentTimeMillis to decide whether the last fetch is
     * recent.
     */
    long lastUpdateTime;

    protected TrafficIncidentLayer(NBIContext nbicontext, String name, MapLayer maplayer, MapViewState mapviewstate)
    {
        super(nbicontext, name, maplayer, mapviewstate);
        notifyListener = false;
        incidentTapEnabled = true;
        Coordinates coordinates = getCenter();
        double latitude = coordinates.getLatitude();
        double longitude = coordinates.getLongitude();
        request = new TrafficIncidentSearch(new GeoPoint2(latitude, longitude));
        request.setSortBy("d");
        request.setMaxResults(75);
        nbicontext.getInternalObject();
        SearchResultHandler searchresulthandler = new SearchResultHandler(new DebugLog(this));
        com.navbuilder.nb.NBContext nbContext = ContextWrapper.getNBContext();
        RouteItemDispatcher routeitemdispatcher = new RouteItemDispatcher(searchresulthandler);
        // The context check throws IllegalArgumentException before client is assigned, so a layer
        // built with an invalid context never gets a task.
        if (nbContext == null || !nbContext.isValid())
            throw new IllegalArgumentException("Invalid Context");
        if (routeitemdispatcher == null)
        {
            throw new IllegalArgumentException("listener cannot be null");
        } else
        {
            client = new LocalSearchTask(routeitemdispatcher);
            return;
        }
    }

    @Override
    public final void draw(Canvas canvas, Rectangle rectangle, boolean flag)
    {
        // Pins are skipped while the layer manager animates and drawn again on the next call once
        // it stops.
        if (isVisible() && isReady() && !getLayerManager().isAnimating())
            super.draw(canvas, rectangle, flag);
    }

    @Override
    public final void drawSelectedPin(Canvas canvas, Rectangle rectangle, boolean flag)
    {
        if (isReady())
            super.drawSelectedPin(canvas, rectangle, flag);
    }

    @Override
    public final void destroy()
    {
        // The task reference is dropped before the parent class tears down the layer.
        client = null;
        super.destroy();
    }

    @Override
    protected final void onLayoutChanged(boolean flag)
    {
        boolean visible = isVisible();
        if (visible)
        {
            boolean ready = isReady();
            if (ready)
            {
                // Query again unless a request is running or the current view still lies
                // inside the area fetched less than five minutes ago.
                boolean shouldRequest;
                if (!isReady())
                {
                    shouldRequest = false;
                } else
                {
                    boolean busy = client.isRequestInProgress();
                    if (busy)
                    {
                        shouldRequest = false;
                    } else
                    {
                        // 0x493e0 is 300000 ms, the five-minute limit.
                        boolean recent = System.currentTimeMillis() - lastUpdateTime < 0x493e0L;
                        if (recent && lastBounds != null)
                        {
                            Coordinates coordinates = getCenter();
                            double latitude = coordinates.getLatitude();
                            double longitude = coordinates.getLongitude();
                            ViewBounds currentBounds = ViewBounds.fromViewport(latitude, longitude, getProjection(), getViewBounds());
                            ViewBounds previousBounds = lastBounds;
                            boolean insideLastBounds;
                            // The current view is inside when its top latitude is no higher, left
                            // longitude no further west, bottom latitude no lower and right
                            // longitude no further east. For example, a stored box of latitude 40
                            // to 38 and longitude -100 to -97 contains a view of 39.5 to 38.5 and
                            // -99 to -98, so no request is sent.
                            if (currentBounds.topLeft.getLatitude() <= previousBounds.topLeft.getLatitude() && currentBounds.topLeft.getLongitude() >= previousBounds.topLeft.getLongitude() && currentBounds.bottomRight.getLatitude() >= previousBounds.bottomRight.getLatitude() && currentBounds.bottomRight.getLongitude() <= previousBounds.bottomRight.getLongitude())
                                insideLastBounds = true;
                            else
                                insideLastBounds = false;
                            shouldRequest = !insideLastBounds;
                        } else
                        {
                            shouldRequest = true;
                        }
                    }
                }
                if (shouldRequest)
                {
                    Coordinates center = getCenter();
                    double centerLat = center.getLatitude();
                    double centerLon = center.getLongitude();
                    // The saved box is the radius box, not the screen bounds. Later pans and zooms
                    // therefore skip the request while the view stays inside it and the data is
                    // under five minutes old.
                    ViewBounds viewbounds = new ViewBounds();
                    GeoPoint2 geopoint2 = new GeoPoint2(centerLat, centerLon);
                    double topLeftCoords[] = new double[2];
                    double bottomRightCoords[] = new double[2];
                    // Search area around the center, 321868.8 m (200 miles)
                    GeoMath.boundingBox(centerLat, centerLon, 321868.8D, topLeftCoords, bottomRightCoords);
                    double topLeftLat = topLeftCoords[0];
                    double topLeftLon = topLeftCoords[1];
                    viewbounds.topLeft = new GeoPoint2(topLeftLat, topLeftLon);
                    double bottomRightLat = bottomRightCoords[0];
                    double bottomRightLon = bottomRightCoords[1];
                    viewbounds.bottomRight = new GeoPoint2(bottomRightLat, bottomRightLon);
                    // lastBounds is updated before execute, so the next layout change compares
                    // against this box even while the request is still running.
                    lastBounds = viewbounds;
                    request.setOrigin(new GeoPoint2(center.getLatitude(), center.getLongitude()));
                    request.setBounds(lastBounds.topLeft, lastBounds.bottomRight);
                    request.setDisplayMode("screen");
                    client.execute(request);
                }
            }
        }
    }

    @Override
    public final boolean isEnabled()
    {
        // The layer counts as enabled only when the parent says so and the layer is ready.
        return super.isEnabled() && isReady();
    }

}
