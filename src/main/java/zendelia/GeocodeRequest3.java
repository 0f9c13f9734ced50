/*
 * Builds and parses a geocode request. fillRequest writes an address element from the owning
 * PlaceQuery and a sliceres element from the current slice; handleResponse reads the returned
 * slice and every locmatch child into a SearchResults2 and hands it to the listener. Cancel,
 * progress, error and timeout go to the superclass first and then to the listener. Because the
 * slice is replaced by the one in each response, a later fillRequest sends the slice the server
 * returned.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.util.Enumeration;
import java.util.Vector;

public final class GeocodeRequest3 extends AsyncQuery {
    private ReferenceRange request;
    /**
     * Starts as the range's own slice and is replaced in handleResponse by the slice parsed from
     * the response; fillRequest writes whichever is current.
     */
    private ResultSlice summary;
    private SearchResultListener2 listener;
    private GeocodeRequest results2;
    private Vector locationMatches;

    GeocodeRequest3(ReferenceRange r, GeocodeRequest gr, SearchResultListener2 l) {
        request = r;
        listener = l;
        results2 = gr;
        summary = r.getRange();
    }

    @Override
    public final void handleCancel(BaseRequest r) {
        super.handleCancel(r);
        // The listener is called before clear(), so it sees the request object as it was before
        // clearing.
        listener.onRequestCancelled(results2);
        results2.clear();
    }

    @Override
    public final void handleProgress(BaseRequest r, int percent) {
        super.handleProgress(r, percent);
        listener.onRequestProgress(percent, results2);
    }

    @Override
    public final void handleError(BaseRequest r, NBException ice) {
        super.handleError(r, ice);
        listener.onRequestError(ice, results2);
        results2.clear();
    }

    @Override
    public final void handleResponse(BaseRequest r, TreeNode request) {
        // Here the parameter named request is the response node and shadows the field; start, end
        // and total are read as longs and narrowed to int.
        TreeNode child = ChildElements.getChild(request, "sliceres");
        ResultSlice slice = new ResultSlice();

        slice.setStart((int) TileMapRequest.readLong(child, "start"));
        slice.setEnd((int) TileMapRequest.readLong(child, "end"));
        slice.setTotal((int) TileMapRequest.readLong(child, "total"));
        summary = slice;

        // The capacity counts all children, but only those named locmatch are parsed and added, in
        // document order.
        locationMatches = new Vector(request.getChildCount());
        Enumeration e = request.childrenNamed("locmatch");
        while (e.hasMoreElements()) {
            child = (TreeNode) e.nextElement();
            locationMatches.addElement(LocationParser.parseLocation(child));
        }
        SearchResults2 results = new SearchResults2();

        results.setResults(locationMatches);
        results.setSearchRequest(summary);
        // Here clear() runs before the result and completion callbacks, whereas cancel, error and
        // timeout clear after notifying.
        results2.clear();
        listener.onSearchResult(results, results2);
        listener.onRequestComplete(results2);
    }

    @Override
    public final void fillRequest(XmlNode request) {
        XmlNode child1 = new XmlNode("address");

        request.addChild(child1);
        final PlaceQuery placeQuery1 = this.request.getOwner();
        String s = placeQuery1.getAirport();

        // Type 3 is sent as an airport search; when no airport name is set, the area name goes
        // into the airport field instead.
        if (placeQuery1.getType() == 3) {
            FieldCodec.writeString(child1, "type", "airport");
            if (s == null || s.length() == 0) {
                s = placeQuery1.getAreaName();
            }
        } else if (placeQuery1.getType() == 9) {
            FieldCodec.writeString(child1, "type", "freeform");
            String freeform = placeQuery1.getFreeform();

            if (freeform == null || freeform.length() < 0) {
                throw new IllegalArgumentException("Value for freeform search cannot be empty");
            } else {
                FieldCodec.writeString(child1, "freeform", freeform);
            }
        } else {
            // Any other type is a street search, or an intersection search when a cross street is
            // given; s then holds the cross street, so with cross street "Main" the airport field
            // below is also written as "Main".
            s = placeQuery1.getCrossStreet();
            if (s == null || s.equals("")) {
                FieldCodec.writeString(child1, "type", "street");
            } else {
                FieldCodec.writeString(child1, "type", "intersect");
            }
        }
        // These nine fields are always written, with null values sent as empty strings.
        FieldCodec.writeString(child1, "sa",
                FormatUtil.nullToEmpty(placeQuery1.getAddress()));
        FieldCodec.writeString(child1, "xstr",
                FormatUtil.nullToEmpty(placeQuery1.getCrossStreet()));
        FieldCodec.writeString(child1, "str",
                FormatUtil.nullToEmpty(placeQuery1.getStreet()));
        FieldCodec.writeString(child1, "city",
                FormatUtil.nullToEmpty(placeQuery1.getCity()));
        FieldCodec.writeString(child1, "state",
                FormatUtil.nullToEmpty(placeQuery1.getState()));
        FieldCodec.writeString(child1, "postal",
                FormatUtil.nullToEmpty(placeQuery1.getPostalCode()));
        FieldCodec.writeString(child1, "airport", FormatUtil.nullToEmpty(s));
        FieldCodec.writeString(child1, "county",
                FormatUtil.nullToEmpty(placeQuery1.getCounty()));
        FieldCodec.writeString(child1, "country",
                FormatUtil.nullToEmpty(placeQuery1.getCountry()));

        ResultSlice searchRequest = summary;

        // Mirrors the sliceres element that handleResponse parses, carrying start, end and total
        // as integer attributes.
        XmlNode child2 = new XmlNode("sliceres");
        IntAttribute.writeIntAttribute(child2, "start", searchRequest.getStart());
        IntAttribute.writeIntAttribute(child2, "end", searchRequest.getEnd());
        IntAttribute.writeIntAttribute(child2, "total", searchRequest.getTotal());
        request.addChild(child2);
    }

    @Override
    protected final String getType() {
        return "geocode";
    }

    @Override
    public void handleTimeout(BaseRequest r) {
        super.handleTimeout(r);
        listener.onRequestTimedOut(results2);
        results2.clear();
    }
}
