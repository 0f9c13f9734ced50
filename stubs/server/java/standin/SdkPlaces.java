/*
 * Answers place queries from the fixed lines of places.txt rather than from a live place service.
 * For proxpoi it filters the loaded places by kind, category, fuel type and optional box, sorts
 * them by great-circle distance from the query's center and returns one page, with a search cookie
 * holding the next start index. Geocode matches the text against house number and street or place
 * name, and falls back to the middle edge of a named road. Reverse-geocode picks the road edge
 * whose midpoint is nearest. Network-location averages the known transmitters that the query
 * lists. Every address this class writes carries the same fixed city, state, postal code and
 * country.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import zendelia.ChildElements;
import zendelia.CountryInfo;
import zendelia.FieldCodec;
import zendelia.IntAttribute;
import zendelia.LogChannel;
import zendelia.TileMapRequest;
import zendelia.TreeNode;
import zendelia.XmlNode;

/**
 * Part of the SDK server stand-in (see SdkServer): the places of stubs/server/data/sdk/places.txt
 * and the queries about places: "proxpoi" (points of interest, weather, traffic incidents, events,
 * movie theaters and fuel near a point and within the box when one is given, nearest first, in
 * pages), "geocode" (an address to
 * places), "reverse-geocode" (a point to the nearest road) and "network-location" (cell towers
 * and Wi-Fi access points to a position, from the known ones in the same file).
 */
final class SdkPlaces
{
    static final String CITY = "Millbrook", STATE = "PA", POSTAL = "19099", COUNTRY = "US";

    static final class Place
    {
        String kind, name, categoryCode, categoryName, number, street, phone;
        String[] extra;
        double lat, lon;
    }

    private final List<Place> places = new ArrayList<Place>();
    /** "wifi mac" or "gsm mcc-mnc-lac-cell" to lat, lon, accuracy in meters */
    private final List<String[]> transmitters = new ArrayList<String[]>();
    private final SdkRoutes roads;

    /**
     * Place lines: kind|name|lat|lon|house number|street|category code|category name|phone|extra;
     * kind P (point of interest), W (weather station: temperature,condition,high,low), T (traffic
     * incident: criticality,type,description), E (event venue: event,start,end in seconds), M (movie
     * theater), F (fuel station: product,price). "X" lines: X|wifi|mac|lat|lon|accuracy or
     * X|gsm|mcc-mnc-lac-cell|lat|lon|accuracy.
     */
    SdkPlaces(File file, SdkRoutes roads) throws IOException
    {
        this.roads = roads;
        for (String line : SdkServer.lines(file))
        {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("X"))
            {
                transmitters.add(f);
                continue;
            }
            Place p = new Place();
            p.kind = f[0];
            p.name = f[1];
            p.lat = Double.parseDouble(f[2]);
            p.lon = Double.parseDouble(f[3]);
            p.number = f[4];
            p.street = f[5];
            p.categoryCode = f[6];
            p.categoryName = f[7];
            p.phone = f[8];
            p.extra = f[9].split(",");
            places.add(p);
        }
    }

    // proxpoi

    void search(TreeNode query, XmlNode reply)
    {
        String scheme = FieldCodec.readStringOrEmpty(query, "scheme");
        String kind = scheme.equals("weather") ? "W" : scheme.equals("traffic-incident") ? "T"
                : scheme.equals("event") ? "E" : scheme.equals("movie-theater") ? "M" : null;
        List<String> categories = new ArrayList<String>();
        String fuel = null;
        TreeNode filter = ChildElements.getChild(query, "search-filter");
        if (filter != null)
            for (Enumeration<?> e = filter.childrenNamed("pair"); e.hasMoreElements();)
            {
                TreeNode pair = (TreeNode) e.nextElement();
                String key = FieldCodec.readString(pair, "key");
                if (key.equals("category"))
                    categories.add(FieldCodec.readString(pair, "value"));
                else if (key.equals("fuel-type"))
                {
                    kind = "F";
                    fuel = FieldCodec.readString(pair, "value");
                }
            }
        if (kind == null)
            kind = "P";
        double[] center = center(query);
        TreeNode iter = ChildElements.getChild(query, "iter-command");
        int number = iter == null ? 20 : IntAttribute.readIntAttribute(iter, "number");
        int start = 0;
        TreeNode cookie = ChildElements.getChild(query, "search-cookie");
        if (iter != null && FieldCodec.readString(iter, "command").equals("next") && cookie != null)
            start = Integer.parseInt(new String(cookie.getAttribute("state"), StandardCharsets.UTF_8));

        TreeNode box = ChildElements.getChild(query, "box");
        double[] nw = box == null ? null : SdkServer.readPoint(box.getChild(0));
        double[] se = box == null ? null : SdkServer.readPoint(box.getChild(1));
        List<Place> found = new ArrayList<Place>();
        for (Place p : places)
            if (p.kind.equals(kind) && (categories.isEmpty() || categories.contains(p.categoryCode))
                    && (fuel == null || p.extra[0].equalsIgnoreCase(fuel))
                    && (box == null || (p.lat <= nw[0] && p.lat >= se[0] && p.lon >= nw[1] && p.lon <= se[1])))
                found.add(p);
        found.sort((a, b) -> Double.compare(SdkRoutes.meters(center[0], center[1], a.lat, a.lon),
                SdkRoutes.meters(center[0], center[1], b.lat, b.lon)));
        int end = Math.min(found.size(), start + Math.max(number, 1));
        for (int i = start; i < end; i++)
            match(reply, found.get(i), SdkRoutes.meters(center[0], center[1], found.get(i).lat, found.get(i).lon));
        if (end < found.size())
        {
            XmlNode next = new XmlNode("search-cookie", reply);
            FieldCodec.writeString(next, "provider-id", "standin");
            next.setAttribute("state", String.valueOf(end).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static double[] center(TreeNode query)
    {
        TreeNode position = ChildElements.getChild(query, "position");
        if (position != null && ChildElements.getChild(position, "point") != null)
            return SdkServer.readPoint(position);
        if (position != null && ChildElements.getChild(position, "gps") != null)
        {
            TreeNode gps = ChildElements.getChild(position, "gps");
            return new double[] { CountryInfo.getDouble(gps, "lat"), CountryInfo.getDouble(gps, "lon") };
        }
        TreeNode box = ChildElements.getChild(query, "box");
        double[] a = SdkServer.readPoint(box.getChild(0)), b = SdkServer.readPoint(box.getChild(1));
        return new double[] { (a[0] + b[0]) / 2, (a[1] + b[1]) / 2 };
    }

    private void match(XmlNode reply, Place p, double distance)
    {
        XmlNode match = new XmlNode("proxmatch", reply);
        LogChannel.writeFloat(match, "distance", (float) distance);
        XmlNode place = new XmlNode("place", match);
        FieldCodec.writeString(place, "name", p.name);
        location(place, "", p.number, p.street, p.lat, p.lon);
        if (p.categoryCode.length() > 0)
        {
            XmlNode category = new XmlNode("category", place);
            FieldCodec.writeString(category, "code", p.categoryCode);
            FieldCodec.writeString(category, "name", p.categoryName);
        }
        if (p.phone.length() > 0)
        {
            XmlNode phone = new XmlNode("phone", place);
            FieldCodec.writeString(phone, "kind", "primary");
            FieldCodec.writeString(phone, "country", "1");
            FieldCodec.writeString(phone, "area", p.phone.substring(0, 3));
            FieldCodec.writeString(phone, "number", p.phone.substring(3));
        }
        long now = System.currentTimeMillis() / 1000;
        if (p.kind.equals("W"))
        {
            XmlNode w = new XmlNode("weather-conditions", place);
            LogChannel.writeFloat(w, "temperature", Float.parseFloat(p.extra[0]));
            FieldCodec.writeString(w, "condition", p.extra[1]);
            XmlNode f = new XmlNode("weather-forecast", place);
            TileMapRequest.writeLongField(f, "date", now);
            LogChannel.writeFloat(f, "high-temperature", Float.parseFloat(p.extra[2]));
            LogChannel.writeFloat(f, "low-temperature", Float.parseFloat(p.extra[3]));
            FieldCodec.writeString(f, "condition", p.extra[1]);
        }
        else if (p.kind.equals("T"))
        {
            XmlNode t = new XmlNode("traffic-incident", place);
            TileMapRequest.writeLongField(t, "criticality", Integer.parseInt(p.extra[0]));
            TileMapRequest.writeLongField(t, "type", Integer.parseInt(p.extra[1]));
            FieldCodec.writeString(t, "description", p.extra[2]);
            FieldCodec.writeString(t, "road", p.street);
            FieldCodec.writeString(t, "utc-offset", "0");
            TileMapRequest.writeLongField(t, "entry-time", 0);
            TileMapRequest.writeLongField(t, "start-time", 0);
            TileMapRequest.writeLongField(t, "end-time", 0);
        }
        else if (p.kind.equals("E"))
        {
            XmlNode event = new XmlNode("event", place);
            FieldCodec.writeString(new XmlNode("event-content", event), "name", p.extra[0]);
            XmlNode show = new XmlNode("event-performance", event);
            TileMapRequest.writeLongField(show, "start-time", Long.parseLong(p.extra[1]));
            TileMapRequest.writeLongField(show, "end-time", Long.parseLong(p.extra[2]));
            FieldCodec.writeString(show, "utc-offset", "0");
        }
        else if (p.kind.equals("F"))
        {
            XmlNode product = new XmlNode("fuel-product", place);
            XmlNode price = new XmlNode("price", product);
            CountryInfo.putDouble(price, "value", Double.parseDouble(p.extra[1]));
            FieldCodec.writeString(price, "currency", "USD");
            FieldCodec.writeString(new XmlNode("fuel-type", product), "product-name", p.extra[0]);
        }
    }

    /** location{name} with an address and a point, under parent. */
    private static void location(XmlNode parent, String name, String number, String street, double lat, double lon)
    {
        XmlNode location = new XmlNode("location", parent);
        FieldCodec.writeString(location, "name", name);
        XmlNode address = new XmlNode("address", location);
        FieldCodec.writeString(address, "type", "street");
        FieldCodec.writeString(address, "sa", number);
        FieldCodec.writeString(address, "str", street);
        FieldCodec.writeString(address, "xstr", "");
        FieldCodec.writeString(address, "city", CITY);
        FieldCodec.writeString(address, "county", "");
        FieldCodec.writeString(address, "state", STATE);
        FieldCodec.writeString(address, "postal", POSTAL);
        FieldCodec.writeString(address, "country", COUNTRY);
        FieldCodec.writeString(address, "airport", "");
        SdkServer.point(location, lat, lon);
    }

    // geocode

    /**
     * A freeform text finds the places whose name it holds or whose address it names; a street
     * address finds the place at that house number. Without such places, the road the text names
     * is the match, at its middle.
     */
    void geocode(TreeNode query, XmlNode reply)
    {
        TreeNode address = ChildElements.getChild(query, "address");
        boolean freeform = FieldCodec.readString(address, "type").equals("freeform");
        String text = (freeform ? FieldCodec.readString(address, "freeform")
                : FieldCodec.readString(address, "sa") + " " + FieldCodec.readString(address, "str")).trim().toLowerCase(Locale.ROOT);
        int total = 0;
        for (Place p : places)
        {
            String at = (p.number + " " + p.street).toLowerCase(Locale.ROOT);
            if (p.number.length() > 0 && (freeform ? text.contains(at) || p.name.toLowerCase(Locale.ROOT).contains(text) : text.equals(at)))
            {
                location(new XmlNode("locmatch", reply), p.name, p.number, p.street, p.lat, p.lon);
                total++;
            }
        }
        for (int i = 0; total == 0 && i < roads.edges.size(); i++)
        {
            SdkRoutes.Edge e = roads.edges.get(i);
            if (text.endsWith(e.road.toLowerCase(Locale.ROOT)))
            {
                List<SdkRoutes.Edge> road = new ArrayList<SdkRoutes.Edge>();
                for (SdkRoutes.Edge r : roads.edges)
                    if (r.road.equals(e.road))
                        road.add(r);
                SdkRoutes.Edge middle = road.get(road.size() / 2);
                location(new XmlNode("locmatch", reply), "", "", e.road, middle.from.lat, middle.from.lon);
                total++;
            }
        }
        XmlNode slice = new XmlNode("sliceres", reply);
        IntAttribute.writeIntAttribute(slice, "start", 0);
        IntAttribute.writeIntAttribute(slice, "end", total);
        IntAttribute.writeIntAttribute(slice, "total", total);
    }

    /** The road nearest the point (within SdkRoutes.SNAP_METERS), as the place there. */
    void reverseGeocode(TreeNode query, XmlNode reply)
    {
        double[] p = SdkServer.readPoint(query);
        SdkRoutes.Edge best = null;
        double bestD = SdkRoutes.SNAP_METERS;
        for (SdkRoutes.Edge e : roads.edges)
        {
            double d = SdkRoutes.meters(p[0], p[1], (e.from.lat + e.to.lat) / 2, (e.from.lon + e.to.lon) / 2);
            if (d < bestD)
            {
                bestD = d;
                best = e;
            }
        }
        if (best != null)
            location(reply, best.road, "", best.road, p[0], p[1]);
    }

    // network-location

    /** The mean position of the known transmitters in the query, and the best accuracy of them. */
    void networkLocation(TreeNode query, XmlNode reply)
    {
        double lat = 0, lon = 0;
        int n = 0, accuracy = Integer.MAX_VALUE;
        for (Enumeration<?> types = query.childrenNamed("network-type"); types.hasMoreElements();)
            for (Enumeration<?> e = ((TreeNode) types.nextElement()).getChildren(); e.hasMoreElements();)
            {
                TreeNode t = (TreeNode) e.nextElement();
                String id = t.getName().equals("wifi") ? FieldCodec.readString(t, "mac-address")
                        : t.getName().equals("gsm") ? TileMapRequest.readLong(t, "mcc") + "-" + TileMapRequest.readLong(t, "mnc")
                                + "-" + TileMapRequest.readLong(t, "lac") + "-" + TileMapRequest.readLong(t, "cellid")
                                : null;
                for (String[] x : transmitters)
                    if (x[1].equals(t.getName()) && x[2].equalsIgnoreCase(id))
                    {
                        lat += Double.parseDouble(x[3]);
                        lon += Double.parseDouble(x[4]);
                        accuracy = Math.min(accuracy, Integer.parseInt(x[5]));
                        n++;
                    }
            }
        if (n > 0)
        {
            IntAttribute.writeIntAttribute(reply, "accuracy", accuracy);
            SdkServer.point(reply, lat / n, lon / n);
        }
    }
}
