package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the map SDK's tile server, on the StandIn HTTP server. This is not the product's
 * tile server: it draws plain 256-pixel PNG tiles of the stand-in road graph (SdkRoutes) in
 * spherical Mercator. /maptiles/road|traffic|route/z/x/y.png and /maptiles/satellite|hybrid/qKEY.png
 * (quadkey); road tiles show the roads on a light ground, satellite a green ground, hybrid both,
 * traffic the roads in green on a clear ground, and route tiles the route of the rid1 parameter
 * (a route id, URL-safe Base64) in the rc1 colour (RRGGBB, and two more digits that are not read).
 */
public final class MapTiles
{
    private MapTiles()
    {
    }

    /** Serves the tiles and starts the SDK request server (SdkServer), whose tile URLs point here. */
    public static void register(StandIn s) throws IOException
    {
        SdkServer.start(s);
        s.http.createContext("/maptiles/", MapTiles::tile);
    }

    private static void tile(HttpExchange ex) throws IOException
    {
        String[] path = ex.getRequestURI().getPath().substring("/maptiles/".length()).split("/");
        Map<String, String> params = StandIn.params(ex.getRequestURI().getRawQuery());
        int x, y, z;
        try
        {
            if (path[1].startsWith("q"))
            {
                String key = path[1].substring(1, path[1].indexOf('.'));
                int[] xyz = fromQuadKey(key);
                x = xyz[0];
                y = xyz[1];
                z = xyz[2];
            }
            else
            {
                z = Integer.parseInt(path[1]);
                x = Integer.parseInt(path[2]);
                y = Integer.parseInt(path[3].substring(0, path[3].indexOf('.')));
            }
        }
        catch (RuntimeException e)
        {
            StandIn.reply(ex, 404, "text/plain", "no such tile".getBytes(StandardCharsets.UTF_8));
            return;
        }
        SdkServer server = SdkServer.get();
        String type = path[0];
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (type.equals("road"))
            fill(g, new Color(242, 239, 233));
        else if (type.equals("satellite") || type.equals("hybrid"))
            fill(g, new Color(80, 110, 60));
        if (type.equals("road") || type.equals("hybrid") || type.equals("traffic"))
        {
            g.setColor(type.equals("traffic") ? new Color(40, 180, 40) : type.equals("hybrid") ? Color.YELLOW : Color.WHITE);
            g.setStroke(new BasicStroke(type.equals("traffic") ? 3 : 5));
            for (SdkRoutes.Edge e : server.routes.edges)
                line(g, x, y, z, new double[][] { { e.from.lat, e.from.lon }, { e.to.lat, e.to.lon } });
        }
        else if (type.equals("route") && params.containsKey("rid1"))
        {
            double[][] route = server.routes.routeLines.get(
                    new String(Base64.getUrlDecoder().decode(params.get("rid1")), StandardCharsets.UTF_8));
            if (route != null)
            {
                String rgb = params.containsKey("rc1") ? params.get("rc1") : "0000FF";
                g.setColor(new Color(Integer.parseInt(rgb.substring(0, 6), 16)));
                g.setStroke(new BasicStroke(6));
                line(g, x, y, z, route);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        StandIn.reply(ex, 200, "image/png", png.toByteArray());
    }

    private static void fill(Graphics2D g, Color c)
    {
        g.setColor(c);
        g.fillRect(0, 0, 256, 256);
    }

    private static void line(Graphics2D g, int x, int y, int z, double[][] points)
    {
        for (int i = 1; i < points.length; i++)
        {
            double[] a = pixel(points[i - 1][0], points[i - 1][1], z), b = pixel(points[i][0], points[i][1], z);
            g.drawLine((int) (a[0] - 256.0 * x), (int) (a[1] - 256.0 * y), (int) (b[0] - 256.0 * x), (int) (b[1] - 256.0 * y));
        }
    }

    /** World pixel of a point at zoom z (256 << z pixels around). */
    static double[] pixel(double lat, double lon, int z)
    {
        double size = 256.0 * (1 << z);
        double s = Math.sin(Math.toRadians(lat));
        return new double[] { (lon + 180) / 360 * size, (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size };
    }

    /** Tile x, y and zoom of a quadkey: one digit a level, x bit + 2 * y bit. */
    static int[] fromQuadKey(String key)
    {
        int x = 0, y = 0;
        for (char c : key.toCharArray())
        {
            int d = c - '0';
            if (d < 0 || d > 3)
                throw new IllegalArgumentException(key);
            x = x << 1 | (d & 1);
            y = y << 1 | (d >> 1);
        }
        return new int[] { x, y, key.length() };
    }
}
