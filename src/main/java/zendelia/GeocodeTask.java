/*
 * Sends one point to the server and routes the single outcome to a RouteCallback. fillRequest adds
 * the point's latitude and longitude in a "point" node under the request root; then the reply,
 * error or timeout callback ends the task. Each callback first clears the owning GeocodeRequest2,
 * then tells the listener, naming the owner as the request concerned.
 */
package zendelia;

import com.navbuilder.nb.NBException;

/**
 * The "reverse-geocode" query: the place at a point. Its reply's location reaches the listener
 * as a RequestBuffer.
 */
final class GeocodeTask extends AsyncQuery {

    private GeoPoint4 point;
    private GeocodeRequest2 owner;
    private RouteCallback listener;

    GeocodeTask(GeoPoint4 point, GeocodeRequest2 owner, RouteCallback listener) {
        this.point = point;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    protected final String getType() {
        return "reverse-geocode";
    }

    @Override
    public final void fillRequest(XmlNode root) {
        XmlNode pointNode = new XmlNode("point", root);
        CountryInfo.putDouble(pointNode, "lat", point.getLatitude());
        CountryInfo.putDouble(pointNode, "lon", point.getLongitude());
    }

    @Override
    public final void onResponse(BaseRequest request, TreeNode reply) {
        owner.clear();
        TreeNode location = ChildElements.getChild(reply, "location");
        // A reply without a location node is reported as error 9030 and no completion follows;
        // with one, the listener gets the result and then completion, in that order.
        if (location == null) {
            listener.onRequestError(new NBException(9030, "no place at this point"), owner);
            return;
        }
        // The parsed location reaches onResult wrapped in an IntAttribute.
        listener.onResult(new IntAttribute(new LocationParser(location).toLocation()), owner);
        listener.onRequestComplete(owner);
    }

    @Override
    public final void onError(BaseRequest request, NBException error) {
        owner.clear();
        listener.onRequestError(error, owner);
    }

    /** The timeout, as AsyncQuery names it. */
    @Override
    public final void onComplete(BaseRequest request) {
        // A timeout ends in onRequestTimedOut, never in onRequestComplete.
        owner.clear();
        listener.onRequestTimedOut(owner);
    }
}
