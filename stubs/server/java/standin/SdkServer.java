package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import zendelia.AttributeTable;
import zendelia.ChildElements;
import zendelia.CountryInfo;
import zendelia.FieldCodec;
import zendelia.IntAttribute;
import zendelia.MuxWriter;
import zendelia.PackedResultReader;
import zendelia.StreamDataReader;
import zendelia.TemplateLibrary;
import zendelia.TileMapRequest;
import zendelia.TreeNode;
import zendelia.XmlNode;

/**
 * Stand-in for the map SDK's request server, on a loopback port of its own. This is not the
 * product's server: a small replacement that answers the SDK's queries from the data under
 * stubs/server/data/sdk/. A request is two records ("iden" with the credential, then the query
 * under its name), each a header byte, the name, the payload size and the payload; the query is a
 * tree packed with the template library that respak.zip ships. The reply is one frame: a 4-byte
 * length, a flags byte, a type byte and the reply tree packed the same way ("reply" with one
 * "&lt;query&gt;-reply" child, or "error" with a code when the query is refused), or type 0xFF with
 * raw error bytes when it can't be read.
 */
public final class SdkServer
{
    static final String DATA = "stubs/server/data/sdk/";
    private static SdkServer current;

    private final ServerSocket socket;
    final AttributeTable templates;
    final SdkRoutes routes;
    final SdkPlaces places;
    /** The base URL of the tile server (the StandIn HTTP server). */
    volatile String tileBase;
    /** Analytics events and QA log chunks received, newest last. */
    public final List<TreeNode> uploads = Collections.synchronizedList(new ArrayList<TreeNode>());
    /** Queries being answered. */
    private final AtomicInteger answering = new AtomicInteger();
    /** The credentials the queries came with. */
    public final List<String> credentials = Collections.synchronizedList(new ArrayList<String>());

    private SdkServer() throws IOException
    {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        templates = TemplateLibrary.load(new ByteArrayInputStream(assetEntry("directions/data.tpl")));
        routes = new SdkRoutes(new File(DATA + "roads.txt"));
        places = new SdkPlaces(new File(DATA + "places.txt"), routes);
        Thread t = new Thread("SdkServer")
        {
            public void run()
            {
                serve();
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Starts the server once (it lives as long as the process) and points its tile URLs at s. */
    public static synchronized SdkServer start(StandIn s) throws IOException
    {
        if (current == null)
            current = new SdkServer();
        current.tileBase = s.base();
        return current;
    }

    public static SdkServer get()
    {
        return current;
    }

    public int port()
    {
        return socket.getLocalPort();
    }

    /** An entry of the app's respak.zip, whose template library the protocol shares. */
    static byte[] assetEntry(String name) throws IOException
    {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File("src/main/assets/respak.zip").toPath())))
        {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
                if (e.getName().equals(name))
                    return zip.readAllBytes();
        }
        throw new IOException("no " + name + " in respak.zip");
    }

    private void serve()
    {
        while (true)
        {
            try
            {
                final Socket client = socket.accept();
                answering.incrementAndGet();
                Thread t = new Thread("SdkServer client")
                {
                    public void run()
                    {
                        answer(client);
                    }
                };
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    private void answer(Socket client)
    {
        try (Socket c = client)
        {
            DataInputStream in = new DataInputStream(c.getInputStream());
            String credential = new String(readRecord(in, "iden"), StandardCharsets.UTF_8);
            credentials.add(credential);
            byte[][] name = new byte[1][];
            byte[] body = readRecord(in, null, name);
            byte[] frame;
            try
            {
                TreeNode query = PackedResultReader.readResult(templates, new StreamDataReader(body));
                byte[] packed = MuxWriter.serialize(templates, handle(query));
                frame = new byte[packed.length + 2];
                frame[1] = 1;
                System.arraycopy(packed, 0, frame, 2, packed.length);
            }
            catch (Exception e)
            {
                // Type 0xFF: the raw error text.
                byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                frame = new byte[text.length + 2];
                frame[1] = (byte) 0xFF;
                System.arraycopy(text, 0, frame, 2, text.length);
            }
            DataOutputStream out = new DataOutputStream(c.getOutputStream());
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }
        catch (Exception e)
        {
            // the client went away
        }
        finally
        {
            answering.decrementAndGet();
        }
    }

    /** Whether no query is being answered. */
    public boolean isIdle()
    {
        return answering.get() == 0;
    }

    private static byte[] readRecord(DataInputStream in, String expected, byte[][] nameOut) throws IOException
    {
        int header = in.readUnsignedByte();
        byte[] name = new byte[(header & 63) + 1];
        in.readFully(name);
        int size = 0;
        for (int i = (header >> 6) + 1; i > 0; i--)
            size = size << 8 | in.readUnsignedByte();
        byte[] payload = new byte[size];
        in.readFully(payload);
        if (expected != null && !expected.equals(new String(name, StandardCharsets.UTF_8)))
            throw new IOException("expected " + expected);
        if (nameOut != null)
            nameOut[0] = name;
        return payload;
    }

    private static byte[] readRecord(DataInputStream in, String expected) throws IOException
    {
        return readRecord(in, expected, null);
    }

    /** The reply document for one query: "reply" with the query's reply in it, or "error". */
    private XmlNode handle(TreeNode query) throws IOException
    {
        String type = query.getName().substring(0, query.getName().length() - "-query".length());
        XmlNode reply = new XmlNode(type + "-reply");
        if (type.equals("maptile-source"))
            tileSources(reply);
        else if (type.equals("nav"))
            routes.route(query, reply);
        else if (type.equals("proxpoi"))
            places.search(query, reply);
        else if (type.equals("geocode"))
            places.geocode(query, reply);
        else if (type.equals("reverse-geocode"))
            places.reverseGeocode(query, reply);
        else if (type.equals("network-location"))
            places.networkLocation(query, reply);
        else if (type.equals("analytics-events") || type.equals("qalog-upload"))
            upload(type, query, reply);
        else if (type.equals("auth"))
            // a sign-in check: the stand-in refuses every credential
            return error(2);
        else
            throw new IOException("unknown query " + type);
        XmlNode root = new XmlNode("reply");
        root.addChild(reply);
        return root;
    }

    /** The tile sources: road, traffic, route, satellite (by quadkey) and hybrid. */
    private void tileSources(XmlNode reply)
    {
        XmlNode source = new XmlNode("maptile-source", reply);
        FieldCodec.writeString(source, "gen", "1");
        FieldCodec.writeString(source, "projection", "mercator");
        FieldCodec.writeString(new XmlNode("url", source), "value", tileBase + "/maptiles/");
        String[][] types = { { "road", "road/$z/$x/$y.$fmt" }, { "traffic", "traffic/$z/$x/$y.$fmt" },
                { "route", "route/$z/$x/$y.$fmt?v=$v" }, { "satellite", "satellite/q$q.$fmt" },
                { "hybrid", "hybrid/q$q.$fmt" } };
        for (int i = 0; i < types.length; i++)
        {
            XmlNode t = new XmlNode("url-args-template", source);
            FieldCodec.writeString(t, "type", types[i][0]);
            FieldCodec.writeString(t, "template", types[i][1]);
            TileMapRequest.writeLongField(t, "min-zoom", 1);
            TileMapRequest.writeLongField(t, "max-zoom", 18);
            TileMapRequest.writeLongField(t, "cache-id", i + 1);
            TileMapRequest.writeLongField(t, "tile-size", 256);
        }
    }

    private void upload(String type, TreeNode query, XmlNode reply)
    {
        uploads.add(query);
        if (type.equals("qalog-upload"))
        {
            String id = FieldCodec.readString(query, "log-id");
            FieldCodec.writeString(reply, "log-id", id.length() > 0 ? id : "qalog-" + uploads.size());
        }
        else
        {
            XmlNode config = new XmlNode("analytics-config", reply);
            IntAttribute.writeIntAttribute(config, "upload-interval", 3600);
        }
    }

    static XmlNode error(int code)
    {
        XmlNode e = new XmlNode("error");
        TileMapRequest.writeLongField(e, "code", code);
        return e;
    }

    static XmlNode point(XmlNode parent, double lat, double lon)
    {
        XmlNode p = new XmlNode("point", parent);
        CountryInfo.putDouble(p, "lat", lat);
        CountryInfo.putDouble(p, "lon", lon);
        return p;
    }

    static double[] readPoint(TreeNode parent)
    {
        TreeNode p = parent.getName().equals("point") ? parent : ChildElements.getChild(parent, "point");
        return new double[] { CountryInfo.getDouble(p, "lat"), CountryInfo.getDouble(p, "lon") };
    }

    static List<String> lines(File f) throws IOException
    {
        List<String> out = new ArrayList<String>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
            if (line.trim().length() > 0 && !line.startsWith("#"))
                out.add(line);
        return out;
    }
}
