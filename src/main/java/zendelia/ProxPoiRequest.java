/*
 * Runs one proximity POI search for a SearchOptions object and reports back to a SearchContext.
 * fillRequest turns the options into XML children of the given root: the origin position, an
 * optional bounding box, the paging command, route data, option flags and the last search cookie.
 * onStart, onProgress, onError and onComplete run the AsyncQuery handling first and then forward
 * to the listener. onResponse saves any new search cookie in a static field shared by all
 * instances and may record an analytics event. It then passes on either the response or the error
 * it carries.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.util.Vector;

public class ProxPoiRequest extends AsyncQuery {
    /**
     * Shared by every instance. The latest cookie returned by a response is kept until a newer one
     * arrives, and fillRequest appends it to each following request.
     */
    private static BinaryPayload searchCookie = null;
    private SearchContext listener;
    private SearchOptions request;
    /**
     * Set only in onResponse, when feature id 13 is enabled and the search flags are 0; otherwise
     * it stays 0.
     */
    private int searchEventId;


    protected ProxPoiRequest(SearchOptions options,
                             SearchContext context) {
        listener = context;
        request = options;
    }

    @Override
    public final void onStart(BaseRequest baseRequest) {
        super.onStart(baseRequest);
        listener.onStart(baseRequest);
    }

    @Override
    public final void onProgress(BaseRequest baseRequest, int progress) {
        super.onProgress(baseRequest, progress);
        listener.onProgress(baseRequest, progress);
    }

    @Override
    public final void onError(BaseRequest baseRequest, NBException error) {
        super.onError(baseRequest, error);
        listener.onError(baseRequest, error);
    }

    @Override
    public final void onResponse(BaseRequest baseRequest,
                                 TreeNode response) {
        // A response without a cookie leaves the previous one in place rather than clearing it.
        BinaryPayload cookie = PlaceParser.parseProvider(response, "search-cookie");
        if (cookie != null) {
            searchCookie = cookie;
        }

        AppContext appContext = AppContext.getCurrent();

        if ((appContext.getFeatures().isEnabled(13)) && (request.getSearchFlags() == 0)) {
            // The event cookie from this response is put on the options before they are handed to
            // recordEvent.
            request.setFilter(PlaceParser.parseProvider(response, "search-event-cookie"));
            searchEventId = AnalyticsEvents.recordEvent(request);
        }

        // A proxpoi-error element turns the reply into a failure. Its code field becomes the
        // NBException code and goes through this class's onError, so both the base class and the
        // listener see it, and listener.onResponse is skipped.
        TreeNode errorNode = ChildElements.getChild(response, "proxpoi-error");
        if (errorNode != null) {
            NBException exception = new NBException((int) TileMapRequest.readLong(errorNode, "code"));
            onError(baseRequest, exception);
        } else {
            listener.onResponse(baseRequest, response);
        }
    }

    @Override
    public final void fillRequest(XmlNode root) {
        GeoCoordinate origin = request.getOrigin();
        XmlNode positionNode = new XmlNode("position");

        // Source type 2 is written as a GPS fix and 1 as a lat/lon point. Any other type still
        // adds an empty position element with no variant.
        switch (origin.getSourceType()) {
            case 2:
                GpsFix2 gpsFix = (GpsFix2) origin;

                FieldCodec.writeString(positionNode, "variant", "gps");

                XmlNode gpsNode = GpsPositionBuilder.build(gpsFix);

                positionNode.addChild(gpsNode);

                break;
            case 1:
                GeoPoint2 point = (GeoPoint2) origin;

                FieldCodec.writeString(positionNode, "variant", "point");

                XmlNode pointNode = new XmlNode("point");
                positionNode.addChild(pointNode);
                CountryInfo.putDouble(pointNode, "lat", point.getLatitude());
                CountryInfo.putDouble(pointNode, "lon", point.getLongitude());
        }

        root.addChild(positionNode);

        if ((origin.getSourceType() == 2) && (request.getSearchFlags() != 2)) {
            XmlNode directedNode = new XmlNode("directed");
            root.addChild(directedNode);
        }

        if ((request.getBoundNorthWest() != null) && (request.getBoundSouthEast() != null)) {
            XmlNode boxNode = new XmlNode("box");
            root.addChild(boxNode);
            boxNode.addChild(GeoPoint.toPointRecord(request.getBoundNorthWest()));
            boxNode.addChild(GeoPoint.toPointRecord(request.getBoundSouthEast()));
        }

        XmlNode iterNode = new XmlNode("iter-command");
        root.addChild(iterNode);
        iterNode.setAttribute("state", (byte[]) request.getState());

        // Search style 2 sends next, 3 sends prev, and any other value sends start.
        String command = "start";
        if (request.getSearchStyle() == 2) {
            command = "next";
        } else if (request.getSearchStyle() == 3) {
            command = "prev";
        }

        FieldCodec.writeString(iterNode, "command", command);
        IntAttribute.writeIntAttribute(iterNode, "number", request.getMaxResults());

        if (request.getWriter() != null) {
            root.addChild(AnimationController.encodeSearchFilter(request.getWriter()));
        }

        FieldCodec.writeString(root, "scheme", request.getScheme());

        // With a route ID, search flags of 2 add a route-corridor child. Its distance comes from
        // getPageSize and its width from getWidth, and the width is left out when zero. Any other
        // flags put the route ID on the root and add the maneuver index unless getOffset is -1.
        byte[] routeId = request.getRouteID();
        if (routeId != null) {
            if (request.getSearchFlags() == 2) {
                XmlNode corridorNode = new XmlNode("route-corridor", root);
                corridorNode.setAttribute("route-id", routeId);
                TileMapRequest.writeLongField(corridorNode, "distance", request.getPageSize());
                if (request.getWidth() != 0) {
                    TileMapRequest.writeLongField(corridorNode, "width", request.getWidth());
                }
            } else {
                root.setAttribute("route-id", routeId);
                if (request.getOffset() != -1) {
                    IntAttribute.writeIntAttribute(root, "maneuver", request.getOffset());
                }
            }
        }

        if (request.getLanguage() != null) {
            FieldCodec.writeString(root, "language", request.getLanguage());
        }

        // Premium placement is requested when isDirty is true. The image size is sent only when a
        // format is set and both getDistance and getRadius, used as width and height, are
        // positive.
        if (request.isDirty()) {
            XmlNode premiumNode = new XmlNode("want-premium-placement", root);
            if ((request.getRouteList() != null) && (request.getRouteList().size() > 0)) {
                Vector pairs = request.getRouteList();
                for (int i = 0; i < pairs.size(); i++) {
                    premiumNode.addChild(AnimationController.encodePair((KeyValueAttribute) pairs.elementAt(i)));
                }
            }

            if ((request.getFormat() != null) && (request.getDistance() > 0) && (request.getRadius() > 0)) {
                XmlNode imageNode = new XmlNode("image", premiumNode);
                FieldCodec.writeString(imageNode, "format", request.getFormat());
                IntAttribute.writeIntAttribute(imageNode, "width", request.getDistance());
                IntAttribute.writeIntAttribute(imageNode, "height", request.getRadius());
            }
        }

        if (request.isExactMatch()) {
            root.addChild(new XmlNode("want-enhanced-pois"));
        }

        if (request.isSorted()) {
            root.addChild(new XmlNode("want-formatted"));
        }

        if (request.isRouteSearch()) {
            root.addChild(new XmlNode("want-spelling-suggestions"));
        }

        // Appended last, so the cookie follows every other child of the root.
        if (searchCookie != null)
            PlaceParser.appendPayload(root, searchCookie, "search-cookie");
    }

    @Override
    public final void onComplete(BaseRequest baseRequest) {
        super.onComplete(baseRequest);
        listener.onComplete(baseRequest);
    }

    @Override
    protected final String getType() {
        return "proxpoi";
    }

    public final int getSearchEventId() {
        return searchEventId;
    }
}
