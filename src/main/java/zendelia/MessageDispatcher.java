package zendelia;

import com.alvatec.map.data.RouteOptions;

/**
 * Writes the body of a "nav" query: the language, the route id of a refresh, the origin and
 * destination points and the route options.
 */
public final class MessageDispatcher {

    private MessageDispatcher() {
    }

    public static void dispatch(RouteRequestParams params, XmlNode body) {
        FieldCodec.writeString(body, "language", AppContext.getInstance().getString(29));
        if (params.getRouteID() != null) {
            body.setAttribute("route-id", params.getRouteID());
        }
        point(new XmlNode("origin", body), params.getOrigin());
        point(new XmlNode("destination", body), params.getDestination());
        RouteOptions options = params.getRouteOptions();
        XmlNode style = new XmlNode("route-style", body);
        IntAttribute.writeIntAttribute(style, "optimize", options.getRouteType());
        IntAttribute.writeIntAttribute(style, "avoid", options.getAvoid());
        IntAttribute.writeIntAttribute(style, "traffic", options.getTrafficMode());
    }

    private static void point(XmlNode parent, Business place) {
        XmlNode point = new XmlNode("point", parent);
        CountryInfo.putDouble(point, "lat", place.getPlaceInfo().getLatitude());
        CountryInfo.putDouble(point, "lon", place.getPlaceInfo().getLongitude());
    }
}
