package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the two web services the location picker (ILS) uses and the code gives no address
 * for (not a real service): the local places search and the URL shortener. Their addresses are
 * the app's settings GoogleLocalSearch.SEARCH_URL and ShortUrlCache.SHORTENER_URL, by default the
 * middleware's /ils/localsearch and /ils/shorturl, where this answers.
 * <ul>
 * <li>/ils/localsearch?q=..&lat=..&lon=..&max=..&start=..: the places of
 * stubs/server/data/map/places.txt whose name or category words hold every word of q, nearest
 * first, as {"results":[{title, street, zip, city, country, phone, lat, lon}]}.</li>
 * <li>/ils/shorturl?url=..: a short URL (plain text) that leads to the long one; /s/CODE redirects
 * there.</li>
 * </ul>
 */
public final class IlsEndpoints
{
    private final List<String[]> places = new ArrayList<String[]>();
    private final Map<String, String> shortToLong = new ConcurrentHashMap<String, String>();
    private final Map<String, String> longToShort = new ConcurrentHashMap<String, String>();
    private final StandIn standIn;

    private IlsEndpoints(StandIn s) throws IOException
    {
        standIn = s;
        for (String line : Files.readAllLines(Paths.get(GeoEndpoints.DATA + "places.txt"), StandardCharsets.UTF_8))
            if (line.length() > 0 && !line.startsWith("#"))
                places.add(line.split("\\|", -1));
    }

    public static void register(StandIn s) throws IOException
    {
        IlsEndpoints ils = new IlsEndpoints(s);
        s.http.createContext("/ils/localsearch", ils::search);
        s.http.createContext("/ils/shorturl", ils::shorten);
        s.http.createContext("/s/", ils::redirect);
    }

    private void search(HttpExchange ex) throws IOException
    {
        Map<String, String> p = StandIn.params(ex.getRequestURI().getRawQuery());
        String[] words = GeoEndpoints.words(p.getOrDefault("q", ""));
        final double lat, lon;
        int max, start;
        try
        {
            lat = Double.parseDouble(p.get("lat"));
            lon = Double.parseDouble(p.get("lon"));
            max = Integer.parseInt(p.getOrDefault("max", "10"));
            start = Integer.parseInt(p.getOrDefault("start", "0"));
        }
        catch (RuntimeException e)
        {
            StandIn.reply(ex, 400, "text/plain", "lat and lon wanted".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String[]> hits = new ArrayList<String[]>();
        for (String[] place : places)
            if (words.length > 0 && GeoEndpoints.holdsAll(GeoEndpoints.words(place[0] + " " + place[7]), words))
                hits.add(place);
        hits.sort(Comparator.comparingDouble(
                (String[] a) -> GeoEndpoints.distance(lat, lon, Double.parseDouble(a[1]), Double.parseDouble(a[2]))));
        JSONArray results = new JSONArray();
        for (String[] a : hits.subList(Math.min(start, hits.size()), Math.min(start + max, hits.size())))
        {
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("title", a[0]);
            o.put("street", a[3]);
            o.put("zip", a[4]);
            o.put("city", a[5]);
            o.put("country", "Germany");
            o.put("phone", a[6]);
            o.put("lat", Double.valueOf(a[1]));
            o.put("lon", Double.valueOf(a[2]));
            results.put(new JSONObject(o));
        }
        StandIn.reply(ex, 200, "application/json",
                new JSONObject(Map.of("results", results)).toString().getBytes(StandardCharsets.UTF_8));
    }

    private void shorten(HttpExchange ex) throws IOException
    {
        String url = StandIn.params(ex.getRequestURI().getRawQuery()).get("url");
        if (url == null || url.length() == 0)
        {
            StandIn.reply(ex, 400, "text/plain", "url wanted".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code;
        synchronized (this)
        {
            code = longToShort.get(url);
            if (code == null)
            {
                code = Integer.toString(shortToLong.size() + 1000, 36);
                shortToLong.put(code, url);
                longToShort.put(url, code);
            }
        }
        StandIn.reply(ex, 200, "text/plain", (standIn.base() + "/s/" + code).getBytes(StandardCharsets.UTF_8));
    }

    private void redirect(HttpExchange ex) throws IOException
    {
        String url = shortToLong.get(ex.getRequestURI().getPath().substring("/s/".length()));
        if (url == null)
        {
            StandIn.reply(ex, 404, "text/plain", "no such short URL".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Location", url);
        StandIn.reply(ex, 302, "text/plain", new byte[0]);
    }
}
