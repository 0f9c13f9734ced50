/*
 * Plans routes over the small two-way road graph read from roads.txt rather than over real map
 * data. Both points snap to the nearest node within SNAP_METERS, and Dijkstra finds the path by
 * travel time or by length. Runs of edges on one road become a single maneuver, whose turn command
 * comes from the change of heading: more than 30 degrees right or left turns, anything less goes
 * straight. Each route's full line is kept in routeLines under a counter-based id for the route
 * tiles, and the reply carries that line's bounding box.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;

import zendelia.ChildElements;
import zendelia.FieldCodec;
import zendelia.IntAttribute;
import zendelia.LogChannel;
import zendelia.TreeNode;
import zendelia.XmlNode;

/**
 * Part of the SDK server stand-in (see SdkServer): the road graph of stubs/server/data/sdk/roads.txt
 * and the "nav" query. A route is the quickest (optimize 0) or shortest path between the road
 * nodes nearest to the two points, cut into one maneuver per road: where the road changes, a turn
 * left or right, or straight on, by the change of heading; the last one arrives.
 */
final class SdkRoutes
{
    /** A point further than this from every road node is not on the map. */
    static final double SNAP_METERS = 3000;

    static final class Node
    {
        final String id;
        final double lat, lon;
        final List<Edge> edges = new ArrayList<Edge>();

        Node(String id, double lat, double lon)
        {
            this.id = id;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static final class Edge
    {
        final Node from, to;
        final String road;
        /** meters per second */
        final double speed;

        Edge(Node from, Node to, String road, double speed)
        {
            this.from = from;
            this.to = to;
            this.road = road;
            this.speed = speed;
        }

        double length()
        {
            return meters(from.lat, from.lon, to.lat, to.lon);
        }
    }

    final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    final List<Edge> edges = new ArrayList<Edge>();
    /** The lines of the routes given out, by route id, for the route tiles. */
    final Map<String, double[][]> routeLines = new ConcurrentHashMap<String, double[][]>();
    private int routeCount;

    /**
     * "N id lat lon" lines give the nodes; "R speed-km/h node node ... | name" lines give two-way
     * roads through those nodes.
     */
    SdkRoutes(File file) throws IOException
    {
        for (String line : SdkServer.lines(file))
        {
            String[] f = line.split("\\|")[0].trim().split("\\s+");
            if (f[0].equals("N"))
                nodes.put(f[1], new Node(f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3])));
            else if (f[0].equals("R"))
            {
                String name = line.split("\\|")[1].trim();
                double speed = Double.parseDouble(f[1]) / 3.6;
                for (int i = 3; i < f.length; i++)
                {
                    Node a = nodes.get(f[i - 1]), b = nodes.get(f[i]);
                    Edge ab = new Edge(a, b, name, speed), ba = new Edge(b, a, name, speed);
                    a.edges.add(ab);
                    b.edges.add(ba);
                    edges.add(ab);
                }
            }
        }
    }

    static double meters(double lat1, double lon1, double lat2, double lon2)
    {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double heading(double lat1, double lon1, double lat2, double lon2)
    {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    Node nearest(double lat, double lon)
    {
        Node best = null;
        double bestD = SNAP_METERS;
        for (Node n : nodes.values())
        {
            double d = meters(lat, lon, n.lat, n.lon);
            if (d <= bestD)
            {
                bestD = d;
                best = n;
            }
        }
        return best;
    }

    /** Dijkstra over time (fastest) or length (shortest); the edges of the path, or null. */
    List<Edge> path(Node from, Node to, boolean fastest)
    {
        final Map<Node, Double> cost = new HashMap<Node, Double>();
        Map<Node, Edge> via = new HashMap<Node, Edge>();
        PriorityQueue<Node> queue = new PriorityQueue<Node>((a, b) -> Double.compare(cost.get(a), cost.get(b)));
        cost.put(from, 0.0);
        queue.add(from);
        while (!queue.isEmpty())
        {
            Node n = queue.poll();
            if (n == to)
                break;
            for (Edge e : n.edges)
            {
                double c = cost.get(n) + (fastest ? e.length() / e.speed : e.length());
                Double old = cost.get(e.to);
                if (old == null || c < old)
                {
                    queue.remove(e.to);
                    cost.put(e.to, c);
                    via.put(e.to, e);
                    queue.add(e.to);
                }
            }
        }
        if (!cost.containsKey(to))
            return null;
        List<Edge> path = new ArrayList<Edge>();
        for (Node n = to; n != from; n = via.get(n).from)
            path.add(0, via.get(n));
        return path;
    }

    void route(TreeNode query, XmlNode reply)
    {
        double[] o = SdkServer.readPoint(ChildElements.getChild(query, "origin"));
        double[] d = SdkServer.readPoint(ChildElements.getChild(query, "destination"));
        TreeNode style = ChildElements.getChild(query, "route-style");
        boolean fastest = style == null || IntAttribute.readIntAttribute(style, "optimize") == 0;
        Node from = nearest(o[0], o[1]), to = nearest(d[0], d[1]);
        List<Edge> path = from == null || to == null ? null : path(from, to, fastest);
        if (path == null || path.isEmpty())
        {
            FieldCodec.writeString(new XmlNode("route-error", reply), "type",
                    from == null ? "bad-origin" : to == null ? "bad-destination" : "no-route");
            return;
        }
        String id = "route-" + (++routeCount);
        reply.setAttribute("route-id", id.getBytes());

        // legs: runs of edges on the same road
        List<List<Edge>> legs = new ArrayList<List<Edge>>();
        for (Edge e : path)
        {
            if (legs.isEmpty() || !legs.get(legs.size() - 1).get(0).road.equals(e.road))
                legs.add(new ArrayList<Edge>());
            legs.get(legs.size() - 1).add(e);
        }
        List<double[]> line = new ArrayList<double[]>();
        line.add(o);
        Edge first = path.get(0);
        maneuver(reply, "BE.", o, new ArrayList<double[]>(List.of(o)), 0, first.speed,
                heading(first.from.lat, first.from.lon, first.to.lat, first.to.lon), "", first.road);
        for (int i = 0; i < legs.size(); i++)
        {
            List<Edge> leg = legs.get(i);
            Edge last = leg.get(leg.size() - 1);
            List<double[]> shape = new ArrayList<double[]>();
            shape.add(i == 0 ? o : new double[] { leg.get(0).from.lat, leg.get(0).from.lon });
            double length = i == 0 ? meters(o[0], o[1], leg.get(0).from.lat, leg.get(0).from.lon) : 0;
            if (i == 0)
                shape.add(new double[] { leg.get(0).from.lat, leg.get(0).from.lon });
            for (Edge e : leg)
            {
                shape.add(new double[] { e.to.lat, e.to.lon });
                length += e.length();
            }
            double inHeading = heading(last.from.lat, last.from.lon, last.to.lat, last.to.lon);
            String command;
            String next = "";
            double[] at = { last.to.lat, last.to.lon };
            if (i == legs.size() - 1)
            {
                command = "DT.";
                shape.add(d);
                length += meters(last.to.lat, last.to.lon, d[0], d[1]);
                at = d;
            }
            else
            {
                Edge out = legs.get(i + 1).get(0);
                double turn = (heading(out.from.lat, out.from.lon, out.to.lat, out.to.lon) - inHeading + 540) % 360 - 180;
                command = turn > 30 ? "TR." : turn < -30 ? "TL." : "ST.";
                next = out.road;
            }
            line.addAll(shape.subList(1, shape.size()));
            maneuver(reply, command, at, shape, length, leg.get(0).speed, inHeading, leg.get(0).road, next);
        }
        routeLines.put(id, line.toArray(new double[0][]));

        double n = -90, s = 90, w = 180, e = -180;
        for (double[] p : line)
        {
            n = Math.max(n, p[0]);
            s = Math.min(s, p[0]);
            w = Math.min(w, p[1]);
            e = Math.max(e, p[1]);
        }
        XmlNode box = new XmlNode("box", new XmlNode("route-extents", reply));
        SdkServer.point(box, n, w);
        SdkServer.point(box, s, e);
    }

    private static void maneuver(XmlNode reply, String command, double[] at, List<double[]> shape, double length,
            double speed, double heading, String current, String next)
    {
        XmlNode m = new XmlNode("nav-maneuver", reply);
        FieldCodec.writeString(m, "command", command);
        LogChannel.writeFloat(m, "distance", (float) length);
        LogChannel.writeFloat(m, "speed", (float) speed);
        LogChannel.writeFloat(m, "current-heading", (float) heading);
        LogChannel.writeFloat(m, "max-instruction-distance", 300f);
        m.setAttribute("polyline", polyline(shape));
        SdkServer.point(m, at[0], at[1]);
        road(new XmlNode("current-roadinfo", m), current);
        road(new XmlNode("turn-roadinfo", m), next);
    }

    private static void road(XmlNode node, String name)
    {
        FieldCodec.writeString(node, "primary", name);
        FieldCodec.writeString(node, "secondary", "");
    }

    /** The first point in 1/186413.51 degrees, then 4-byte deltas, then the width byte. */
    static byte[] polyline(List<double[]> shape)
    {
        ByteBuffer b = ByteBuffer.allocate(8 * shape.size() + 1);
        int lat = 0, lon = 0;
        for (double[] p : shape)
        {
            int la = (int) Math.round(p[0] * 186413.51), lo = (int) Math.round(p[1] * 186413.51);
            b.putInt(la - lat).putInt(lo - lon);
            lat = la;
            lon = lo;
        }
        b.put((byte) 0x40);
        return b.array();
    }
}
