package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the gateway geocoder of the app's middleware (not the product's server): the URL
 * table's /content/geocode?frequy=<text> and /content/reversegeocode?lat=..&lon=.., answered from
 * the addresses of stubs/server/data/map/addresses.txt. Both answer a JSON array of addresses
 * {strt, hsno, city, zip, cntry, dispStrng, lat, lon}: the geocoder the addresses that hold every
 * word of the text (as the start of one of their words), the reverse geocoder the nearest address
 * within 250 m.
 */
public final class GeoEndpoints
{
    static final String DATA = "stubs/server/data/map/";

    /** Farthest distance, in metres, of a reverse geocoder answer. */
    private static final double MAX_REVERSE_DISTANCE = 250;

    private static final int MAX_RESULTS = 10;

    private final List<String[]> addresses = new ArrayList<String[]>();

    private GeoEndpoints() throws IOException
    {
        for (String line : Files.readAllLines(Paths.get(DATA + "addresses.txt"), StandardCharsets.UTF_8))
            if (line.length() > 0 && !line.startsWith("#"))
                addresses.add(line.split("\\|", -1));
    }

    /** Registers the geocoder and the location picker's services (IlsEndpoints). */
    public static void register(StandIn s) throws IOException
    {
        IlsEndpoints.register(s);
        GeoEndpoints geo = new GeoEndpoints();
        s.http.createContext("/content/geocode", geo::geocode);
        s.http.createContext("/content/reversegeocode", geo::reverse);
    }

    private void geocode(HttpExchange ex) throws IOException
    {
        String[] words = words(StandIn.params(ex.getRequestURI().getRawQuery()).getOrDefault("frequy", ""));
        JSONArray found = new JSONArray();
        for (String[] a : addresses)
        {
            if (words.length > 0 && found.length() < MAX_RESULTS && holdsAll(words(String.join(" ", Arrays.copyOfRange(a, 2, a.length))), words))
                found.put(json(a));
        }
        StandIn.reply(ex, 200, "application/json", found.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void reverse(HttpExchange ex) throws IOException
    {
        Map<String, String> p = StandIn.params(ex.getRequestURI().getRawQuery());
        JSONArray found = new JSONArray();
        try
        {
            double lat = Double.parseDouble(p.get("lat")), lon = Double.parseDouble(p.get("lon"));
            String[] nearest = null;
            double best = MAX_REVERSE_DISTANCE;
            for (String[] a : addresses)
            {
                double d = distance(lat, lon, Double.parseDouble(a[0]), Double.parseDouble(a[1]));
                if (d < best)
                {
                    best = d;
                    nearest = a;
                }
            }
            if (nearest != null)
                found.put(json(nearest));
        }
        catch (RuntimeException e)
        {
            StandIn.reply(ex, 400, "text/plain", "lat and lon wanted".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandIn.reply(ex, 200, "application/json", found.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject json(String[] a)
    {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        if (a[2].length() > 0)
            o.put("strt", a[2]);
        if (a[3].length() > 0)
            o.put("hsno", a[3]);
        o.put("zip", a[4]);
        o.put("city", a[5]);
        o.put("cntry", a[6]);
        String street = (a[2] + " " + a[3]).trim();
        o.put("dispStrng", (street.length() > 0 ? street + ", " : "") + a[4] + " " + a[5] + ", " + a[6]);
        o.put("lat", Double.valueOf(a[0]));
        o.put("lon", Double.valueOf(a[1]));
        return new JSONObject(o);
    }

    /** The text's words, lower case, without punctuation. */
    static String[] words(String text)
    {
        String t = text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        return t.length() == 0 ? new String[0] : t.split(" ");
    }

    /** True if each wanted word starts one of the words. */
    static boolean holdsAll(String[] words, String[] wanted)
    {
        for (String w : wanted)
        {
            boolean found = false;
            for (String x : words)
                found |= x.startsWith(w);
            if (!found)
                return false;
        }
        return true;
    }

    /** Distance in metres on a sphere of the earth's mean radius. */
    static double distance(double lat1, double lon1, double lat2, double lon2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }
}
