package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the servers the app talks to, on loopback only. This is not the product's server:
 * it is a small replacement that does the real work on the data files it ships, so that the app
 * and its tests run on one machine. Each area registers its endpoints in {@link #start(int)}.
 */
public class StandIn
{
    public final HttpServer http;

    private StandIn(HttpServer http)
    {
        this.http = http;
    }

    /** Starts every stand-in on loopback; port 0 takes a free port. */
    public static StandIn start(int port) throws IOException
    {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandIn s = new StandIn(http);
        // Each area's endpoints are registered here, one line each (the shop and the wall before
        // TraX, which listens to them).
        ShopEndpoints.register(s);
        WallEndpoints.register(s);
        TraxServer.start(s);
        MapTiles.register(s);
        GeoEndpoints.register(s);
        FormEndpoints.register(s);
        http.start();
        return s;
    }

    /** http://127.0.0.1:port, the base that the app's server settings point at. */
    public String base()
    {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
    }

    /** Query or form parameters of a request, decoded. */
    public static Map<String, String> params(String query)
    {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (query == null || query.length() == 0)
            return m;
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, java.nio.charset.StandardCharsets.UTF_8), URLDecoder.decode(v, java.nio.charset.StandardCharsets.UTF_8));
        }
        return m;
    }

    public static byte[] body(HttpExchange ex) throws IOException
    {
        InputStream in = ex.getRequestBody();
        return in.readAllBytes();
    }

    public static void reply(HttpExchange ex, int status, String contentType, byte[] data) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws Exception
    {
        StandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in servers at " + s.base());
    }
}
