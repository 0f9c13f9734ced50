package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.valtevo.trax.shared.analytics.ClientEvent;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.coordref.GridCellCalculator;
import com.valtevo.trax.shared.fields.DoubleField;
import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.fields.FieldContainer;
import com.valtevo.trax.shared.fields.IntField;
import com.valtevo.trax.shared.io.Pdu;
import com.valtevo.trax.shared.io.Serialisable;
import com.valtevo.trax.shared.io.Serialisor;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.positiontrack.DistanceChecker;
import com.valtevo.trax.shared.positiontrack.GridCellJob;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.TimeChecker;
import com.valtevo.trax.shared.security.BaseSecurityFunctions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the TraX lookup and tracking server, on loopback. It is not the product's server:
 * it speaks the protocol that the client defines (com.valtevo.trax.shared.io.Pdu), over its own
 * socket port (protocol 0) and over HTTP at /trax (protocol 1), and works on the data files in
 * stubs/server/data/trax: it answers the lookup with its own addresses, checks the login
 * signature against users.txt, sends the reporting rules (jobs.txt), dashboard fields
 * (fields.txt; field 12 is the wall stand-in's transaction count of the user, sent again to the
 * user's sessions whenever it changes) and the user's channels (channels.txt; services and events
 * in the app's encoding, made by ContentFeed), stores the positions and client events it gets and answers each
 * position with the channel items in the grid cells around it.
 */
public class TraxServer
{
    /** the dashboard field of the user's check-ins and attendances: the wall's transaction count */
    static final short FIELD_WALL_TRANSACTION = 12;
    static final String DATA = "stubs/server/data/trax/";

    private static TraxServer current;

    private final StandIn standIn;
    private final ServerSocket serverSocket;
    private final Map<Long, Feed> feeds = new LinkedHashMap<Long, Feed>();
    private final List<String[]> jobs = new ArrayList<String[]>();
    private final List<String[]> fields = new ArrayList<String[]>();
    private final Map<String, Session> httpSessions = Collections.synchronizedMap(new LinkedHashMap<String, Session>());
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
    private final SecureRandom random = new SecureRandom();
    private int transactionId;

    /** The positions and client events received, in order. */
    public final List<PositionUpdate> positions = Collections.synchronizedList(new ArrayList<PositionUpdate>());
    public final List<ClientEvent> clientEvents = Collections.synchronizedList(new ArrayList<ClientEvent>());
    /** While set, pings go unanswered, as from a server that hangs. */
    public volatile boolean swallowPings;

    /** A feed of channels.txt: its grid scale, service and events. */
    private static class Feed
    {
        long id;
        byte scope;
        JSONObject service;
        List<String[]> items = new ArrayList<String[]>();
    }

    /** A channel of a session: a subscription of the user to a feed. */
    private static class ChannelData
    {
        int id;
        Feed feed;
        byte[] content;
    }

    private static class Session
    {
        String id;
        String user;
        String nonce;
        boolean loggedIn;
        boolean refused;
        Set<Integer> sentItems = new HashSet<Integer>();
        List<ChannelData> channels;
        double[] position;
        /** the value of field 12 last sent, -1 before the first */
        int wallTransaction = -1;
        /** the socket of protocol 0; PDUs pushed to an HTTP session wait in pending for its next request */
        DataOutputStream out;
        List<Pdu> pending = new ArrayList<Pdu>();
    }

    private final List<Session> sessions = Collections.synchronizedList(new ArrayList<Session>());

    private TraxServer(StandIn standIn) throws IOException
    {
        this.standIn = standIn;
        Feed f = null;
        for (String[] l : lines("channels.txt", 5))
        {
            if (l[0].equals("feed"))
            {
                f = new Feed();
                f.id = Long.parseLong(l[1]);
                f.scope = Byte.parseByte(l[2]);
                f.service = json(l.length > 4 ? l[3] + " " + l[4] : l[3]);
                feeds.put(f.id, f);
            }
            else
                f.items.add(l);
        }
        jobs.addAll(lines("jobs.txt", 2));
        fields.addAll(lines("fields.txt", 3));
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    static JSONObject json(String text) throws IOException
    {
        try
        {
            return new JSONObject(text);
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
    }

    /**
     * The user's channels: his subscriptions in the shop store (all feeds if there is no store),
     * each with its service in the app's encoding (ContentFeed), and the feeds marked "always".
     */
    private List<ChannelData> channelsOf(String user) throws IOException
    {
        List<ChannelData> res = new ArrayList<ChannelData>();
        ShopStore store = ShopEndpoints.store(standIn);
        try
        {
            for (Feed f : feeds.values())
                if (f.service.optBoolean("always") || store == null)
                    res.add(channel((int) f.id, f, f.service));
            for (ShopStore.Subscription sub : store == null ? new ArrayList<ShopStore.Subscription>() : store.subscriptions(user))
                res.add(channel((int) sub.subscriptionId, feeds.get(sub.feedId),
                        new JSONObject().put("feed", sub.feedId).put("type", 1).put("name", sub.name).put("icon", sub.iconUrl)
                                .put("tags", new org.json.JSONArray(sub.tags)).put("deck", sub.deckPosition)));
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
        return res;
    }

    private static ChannelData channel(int id, Feed f, JSONObject service) throws IOException, JSONException
    {
        ChannelData c = new ChannelData();
        c.id = id;
        c.feed = f;
        c.content = ContentFeed.service(new JSONObject(service.toString()).put("id", id));
        return c;
    }

    /** The lines of a data file without comments, split into at most n words (the last keeps the rest). */
    static List<String[]> lines(String file, int n) throws IOException
    {
        List<String[]> res = new ArrayList<String[]>();
        for (String l : Files.readAllLines(Paths.get(DATA + file), StandardCharsets.UTF_8))
            if (l.trim().length() > 0 && !l.startsWith("#"))
                res.add(l.trim().split("\\s+", n));
        return res;
    }

    /** Starts the server on a free loopback port and at /trax of the stand-in's HTTP server. */
    public static TraxServer start(StandIn s) throws IOException
    {
        final TraxServer t = new TraxServer(s);
        s.http.createContext("/trax", new HttpHandler()
        {
            public void handle(HttpExchange ex) throws IOException
            {
                t.handleHttp(ex);
            }
        });
        Thread acceptor = new Thread("TraxServer")
        {
            public void run()
            {
                t.accept();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        TraxEndpoints.register(s, t);
        ShopStore store = ShopEndpoints.store(s);
        if (store != null)
            store.addChangeListener(user -> t.subscriptionsChanged(user));
        WallEndpoints wall = WallEndpoints.of(s);
        if (wall != null)
            wall.addListener(() -> t.wallChanged());
        current = t;
        return t;
    }

    /** The server that StandIn.start started last. */
    public static TraxServer current()
    {
        return current;
    }

    /** The lookup and tracking port of the socket protocol (0); the host is 127.0.0.1. */
    public int socketPort()
    {
        return serverSocket.getLocalPort();
    }

    /** Closes every open socket connection, as a broken network would. */
    public void dropConnections() throws IOException
    {
        synchronized (sockets)
        {
            for (Socket s : sockets)
                s.close();
            sockets.clear();
        }
    }

    private void accept()
    {
        try
        {
            while (true)
            {
                final Socket s = serverSocket.accept();
                sockets.add(s);
                Thread t = new Thread("TraxServer connection")
                {
                    public void run()
                    {
                        serve(s);
                    }
                };
                t.setDaemon(true);
                t.start();
            }
        }
        catch (IOException e)
        {
            // the server socket was closed
        }
    }

    /** One socket connection is one session; a broken frame ends it. */
    private void serve(Socket s)
    {
        Session session = new Session();
        try
        {
            DataInputStream in = new DataInputStream(s.getInputStream());
            session.out = new DataOutputStream(s.getOutputStream());
            while (true)
            {
                send(session, handle(session, Pdu.decode(Pdu.readFrame(in)), (byte) 0));
                if (session.refused)
                    break;
            }
        }
        catch (IOException e)
        {
            // connection closed, broken frame or refused login
        }
        finally
        {
            sessions.remove(session);
            sockets.remove(s);
            try
            {
                s.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /** Protocol 1: a POSTed frame, answered by a frame; "s" names the session after the challenge. */
    private void handleHttp(HttpExchange ex) throws IOException
    {
        String sid = StandIn.params(ex.getRequestURI().getRawQuery()).get("s");
        Session session = sid == null ? new Session() : httpSessions.get(sid);
        byte[] answer;
        try
        {
            if (session == null)
                throw new IOException("unknown session " + sid);
            List<Pdu> pdus;
            synchronized (session)
            {
                pdus = new ArrayList<Pdu>(session.pending);
                session.pending.clear();
            }
            pdus.addAll(handle(session, Pdu.decode(StandIn.body(ex)), (byte) 1));
            answer = Pdu.encode(pdus.toArray(new Pdu[0]));
        }
        catch (IOException e)
        {
            StandIn.reply(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandIn.reply(ex, 200, "application/octet-stream", answer);
    }

    private List<Pdu> handle(Session s, Pdu[] in, byte protocol) throws IOException
    {
        List<Pdu> out = new ArrayList<Pdu>();
        for (Pdu p : in)
        {
            Serialisor ser = p.in();
            DataInputStream d = ser.getIn();
            switch (p.getType())
            {
            case Pdu.LOOKUP:
                Util.readShortLenString(d);
                byte wanted = d.readByte();
                Pdu a = new Pdu(Pdu.LOOKUP_ANSWER);
                a.out().getOut().writeShort(1);
                Util.writeShortLenString(a.out().getOut(),
                        wanted == 0 ? "127.0.0.1:" + socketPort() : standIn.base() + "/trax");
                out.add(a);
                break;
            case Pdu.HELLO:
                s.user = Util.readShortLenString(d);
                byte[] nonce = new byte[16];
                random.nextBytes(nonce);
                s.nonce = BaseSecurityFunctions.getInstance().byteArrToHexStr(nonce);
                s.id = Long.toHexString(random.nextLong());
                if (protocol == 1)
                    httpSessions.put(s.id, s);
                Pdu c = new Pdu(Pdu.CHALLENGE);
                Util.writeShortLenString(c.out().getOut(), s.nonce);
                Util.writeShortLenString(c.out().getOut(), s.id);
                out.add(c);
                break;
            case Pdu.LOGIN:
                String user = Util.readShortLenString(d);
                String signature = Util.readShortLenString(d);
                String password = TraxEndpoints.users().get(user);
                s.loggedIn = s.nonce != null && user.equals(s.user) && password != null
                        && BaseSecurityFunctions.getInstance().test4Authenticity(user, password, s.nonce, signature);
                s.nonce = null;
                Pdu r = new Pdu(Pdu.LOGIN_RESULT);
                r.out().getOut().writeBoolean(s.loggedIn);
                r.out().getOut().writeBoolean(false);
                out.add(r);
                if (!s.loggedIn)
                {
                    // a refused login ends the session after its answer
                    s.refused = true;
                    httpSessions.remove(s.id);
                    return out;
                }
                out.add(jobs());
                for (String[] f : fields)
                    out.add(field(f[1].equals("int") ? new IntField(Short.parseShort(f[0]), Integer.parseInt(f[2]))
                            : (Field) new DoubleField(Short.parseShort(f[0]), Double.parseDouble(f[2]))));
                s.channels = channelsOf(user);
                sessions.add(s);
                out.addAll(wallTransaction(s));
                for (ChannelData cd : s.channels)
                    out.add(channelPdu(cd, new int[0], new ArrayList<String[]>()));
                break;
            case Pdu.PING:
                if (!swallowPings)
                    out.add(new Pdu(Pdu.PONG));
                break;
            case Pdu.POSITION:
            case Pdu.CLIENT_EVENT:
                if (!s.loggedIn)
                    throw new IOException("not logged in");
                if (p.getType() == Pdu.CLIENT_EVENT)
                {
                    ClientEvent e = ClientEvent.getEvent(d.readByte());
                    e.deserialize(ser);
                    clientEvents.add(e);
                    break;
                }
                PositionUpdate pu = new PositionUpdate();
                pu.deserialize(ser);
                positions.add(pu);
                s.position = new double[] { pu.getPosition().getLat(), pu.getPosition().getLon() };
                out.addAll(itemsNear(s, s.channels));
                break;
            default:
                throw new IOException("unknown PDU type " + p.getType());
            }
        }
        return out;
    }

    private Pdu jobs() throws IOException
    {
        Pdu p = new Pdu(Pdu.JOBS);
        p.out().getOut().writeShort(jobs.size());
        for (String[] j : jobs)
        {
            int v = Integer.parseInt(j[1]);
            byte kind = (byte) (j[0].equals("time") ? 1 : j[0].equals("distance") ? 2 : 5);
            Serialisable rule;
            if (kind == 1)
                rule = new TimeChecker(v);
            else if (kind == 2)
                rule = new DistanceChecker(v);
            else
            {
                GridCellJob g = new GridCellJob();
                g.setScale((byte) v);
                rule = g;
            }
            p.out().getOut().writeByte(kind);
            rule.serialize(p.out());
        }
        return p;
    }

    private static Pdu field(Field f) throws IOException
    {
        Pdu p = new Pdu(Pdu.FIELD);
        p.out().getOut().writeShort(f.getKey());
        p.out().writeField(f);
        return p;
    }

    /** Field 12 with the wall's transaction count of the session's user, if it changed since it was last sent. */
    private List<Pdu> wallTransaction(Session s) throws IOException
    {
        List<Pdu> out = new ArrayList<Pdu>();
        WallEndpoints wall = WallEndpoints.of(standIn);
        int t = wall == null ? 0 : wall.transaction(s.user);
        synchronized (s)
        {
            if (t == s.wallTransaction)
                return out;
            s.wallTransaction = t;
        }
        out.add(field(new IntField(FIELD_WALL_TRANSACTION, t)));
        return out;
    }

    /** The wall answered a request: each session whose user's transaction count changed gets field 12. */
    void wallChanged()
    {
        for (Session s : sessions.toArray(new Session[0]))
        {
            try
            {
                send(s, wallTransaction(s));
            }
            catch (IOException e)
            {
                // the session is gone
            }
        }
    }

    /** Writes PDUs to a socket session at once, or keeps them for an HTTP session's next request. */
    private static void send(Session s, List<Pdu> pdus) throws IOException
    {
        if (pdus.isEmpty())
            return;
        synchronized (s)
        {
            if (s.out != null)
                Pdu.writeFrame(s.out, Pdu.encode(pdus.toArray(new Pdu[0])));
            else
                s.pending.addAll(pdus);
        }
    }

    /**
     * The user's subscriptions changed in the shop store: his sessions get the new channels, with
     * the events near their last position, and an empty content for each channel gone.
     */
    void subscriptionsChanged(String user)
    {
        for (Session s : sessions.toArray(new Session[0]))
        {
            if (!user.equals(s.user))
                continue;
            try
            {
                List<ChannelData> now = channelsOf(user);
                List<ChannelData> added = new ArrayList<ChannelData>();
                List<Pdu> pdus = new ArrayList<Pdu>();
                for (ChannelData c : now)
                    if (find(s.channels, c.id) == null)
                        added.add(c);
                for (ChannelData c : s.channels)
                    if (find(now, c.id) == null)
                    {
                        ChannelData gone = new ChannelData();
                        gone.id = c.id;
                        gone.content = new byte[0];
                        pdus.add(channelPdu(gone, new int[0], new ArrayList<String[]>()));
                    }
                for (ChannelData c : added)
                    pdus.add(channelPdu(c, new int[0], new ArrayList<String[]>()));
                s.channels = now;
                pdus.addAll(itemsNear(s, added));
                send(s, pdus);
            }
            catch (IOException e)
            {
                // the session is gone
            }
        }
    }

    private static ChannelData find(List<ChannelData> l, int id)
    {
        for (ChannelData c : l)
            if (c.id == id)
                return c;
        return null;
    }

    /** The items of the channels in the cells around the session's position that it has not had yet. */
    private List<Pdu> itemsNear(Session s, List<ChannelData> channels) throws IOException
    {
        List<Pdu> out = new ArrayList<Pdu>();
        if (s.position == null)
            return out;
        double lat = s.position[0], lon = s.position[1];
        GridCellCalculator calc = new GridCellCalculator();
        for (ChannelData cd : channels)
        {
            if (cd.feed == null)
                continue;
            int[] cells = calc.getGridCellIds(lat, lon, cd.feed.scope);
            List<String[]> items = new ArrayList<String[]>();
            for (String[] it : cd.feed.items)
            {
                int cell = calc.getGridCellId(Double.parseDouble(it[2]), Double.parseDouble(it[3]), cd.feed.scope);
                for (int c : cells)
                    if (c == cell && s.sentItems.add(Integer.valueOf(it[1])))
                        items.add(it);
            }
            if (!items.isEmpty())
                out.add(channelPdu(cd, cells, items));
        }
        return out;
    }

    private Pdu channelPdu(ChannelData cd, int[] cells, List<String[]> items) throws IOException
    {
        Pdu p = new Pdu(Pdu.CHANNEL);
        DataOutputStream o = p.out().getOut();
        o.writeInt(cd.id);
        o.writeByte(1);
        o.writeByte(cd.feed == null ? 0 : cd.feed.scope);
        synchronized (this)
        {
            o.writeInt(++transactionId);
        }
        o.writeShort(cells.length);
        for (int c : cells)
            o.writeInt(c);
        o.writeInt(cd.content.length);
        o.write(cd.content);
        o.writeShort(items.size());
        try
        {
            for (String[] it : items)
            {
                double lat = Double.parseDouble(it[2]), lon = Double.parseDouble(it[3]);
                p.out().writeChannelItem(new ChannelItem(Integer.parseInt(it[1]),
                        new FieldContainer(new Field[] { new DoubleField((short) 0, lat), new DoubleField((short) 1, lon) }),
                        ContentFeed.event(json(it[4]), lat, lon), false));
            }
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
        return p;
    }
}
