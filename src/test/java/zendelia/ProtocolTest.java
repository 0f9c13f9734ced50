/*
 * Checks the request protocol against the template library that the app ships in its asset zip.
 * setUp starts the host, initialises LBSManager and only then loads directions/data.tpl into
 * templates, which both the writer (MuxWriter.serialize) and the readers (PackedResultReader,
 * TpsReplyParser) need. Trees are built as XmlNode, packed to bytes and read back as TreeNode, so
 * each assertion checks that what one side writes the other side gets. The reply tests put packed
 * bytes behind a two-byte frame header and parse them through the session of the initialised
 * LBSManager.
 */
package zendelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatec.map.android.SdkHost;
import com.valtevo.trax.client.android.LBSManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The request protocol: trees packed with the template library, and the reply frame's error kinds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolTest {

    private final SdkHost host = new SdkHost();
    /**
     * Stays null when the zip has no directions/data.tpl entry; a later entry of that name would
     * replace an earlier one.
     */
    private AttributeTable templates;

    @Before
    public void setUp() throws Exception {
        host.start();
        LBSManager.init(RuntimeEnvironment.getApplication());
        // The path is relative, so it resolves against the JVM's working directory and the run
        // must start at the module root.
        try (InputStream zip = Files.newInputStream(new File("src/main/assets/respak.zip").toPath());
                ZipInputStream in = new ZipInputStream(zip)) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (e.getName().equals("directions/data.tpl")) {
                    // readAllBytes stops at the end of the current entry, because ZipInputStream
                    // reports end of stream there, so only this entry's bytes reach
                    // TemplateLibrary.load.
                    templates = TemplateLibrary.load(new ByteArrayInputStream(in.readAllBytes()));
                }
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Child order matters: the point is child 0 and turn-roadinfo is child 1, the indices the
     * readback test uses. Distance, speed, headings and the 9-byte polyline are fixed; only the
     * command and the primary road vary.
     */
    private static XmlNode maneuver(XmlNode parent, String command, String road) {
        XmlNode m = new XmlNode("nav-maneuver", parent);
        FieldCodec.writeString(m, "command", command);
        LogChannel.writeFloat(m, "distance", 120f);
        LogChannel.writeFloat(m, "speed", 13.9f);
        LogChannel.writeFloat(m, "current-heading", 90f);
        LogChannel.writeFloat(m, "max-instruction-distance", 300f);
        m.setAttribute("polyline", new byte[9]);
        XmlNode p = new XmlNode("point", m);
        CountryInfo.putDouble(p, "lat", 40.01);
        CountryInfo.putDouble(p, "lon", -74.98);
        XmlNode r = new XmlNode("turn-roadinfo", m);
        FieldCodec.writeString(r, "primary", road);
        FieldCodec.writeString(r, "secondary", "");
        return m;
    }

    /** A packed tree reads back with its names, values, nesting and sibling order. */
    @Test
    public void treesPackAndReadBack() throws Exception {
        XmlNode reply = new XmlNode("reply");
        XmlNode nav = new XmlNode("nav-reply", reply);
        nav.setAttribute("route-id", "r-7".getBytes());
        maneuver(nav, "TR.", "Oak Street");
        maneuver(nav, "DT.", "");
        // Passing a parent to the XmlNode constructor is what attaches a node, so route-extents
        // becomes nav-reply's third child (index 2) though no variable keeps it.
        new XmlNode("box", new XmlNode("route-extents", nav));

        // Packing and reading use the same templates, so the bytes only need to agree with this
        // one library.
        TreeNode back = PackedResultReader.readResult(templates, new StreamDataReader(MuxWriter.serialize(templates, reply)));
        assertEquals("reply", back.getName());
        assertEquals(1, back.getChildCount());
        TreeNode navBack = back.getChild(0);
        assertEquals("r-7", new String(navBack.getAttribute("route-id")));
        assertEquals(3, navBack.getChildCount());
        assertEquals("TR.", FieldCodec.readString(navBack.getChild(0), "command"));
        assertEquals("Oak Street", FieldCodec.readString(navBack.getChild(0).getChild(1), "primary"));
        // A delta of 0 demands that the double comes back exactly.
        assertEquals(-74.98, CountryInfo.getDouble(navBack.getChild(0).getChild(0), "lon"), 0);
        assertEquals("DT.", FieldCodec.readString(navBack.getChild(1), "command"));
        assertEquals("box", navBack.getChild(2).getChild(0).getName());
        // The reader sets parent links: the route-extents node points back to a node equal to the
        // nav-reply read above.
        assertEquals(navBack, navBack.getChild(2).getParent());
    }

    /**
     * Depends on setUp having run LBSManager.init, since the session comes from its NBI context.
     * The LengthLimitedStream bounds reading to frame.length, so the parser sees the whole frame
     * and nothing past it.
     */
    private TpsReplyParser read(byte[] frame) throws Exception {
        ClientSession session = ((ContextWrapper) LBSManager.getNBIContext().getInternalObject()).getSession();
        TpsReplyParser reply = new TpsReplyParser(session, "nav".getBytes());
        reply.process(new LengthLimitedStream(new StreamDataReader(frame), frame.length));
        return reply;
    }

    /**
     * Header then payload: byte 0 stays 0 and byte 1 holds the type, so type 0xFF with the 13-byte
     * payload below gives 15 bytes starting 0x00, 0xFF.
     */
    private static byte[] frame(int type, byte[] payload) {
        byte[] frame = new byte[payload.length + 2];
        frame[1] = (byte) type;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        return frame;
    }

    /** A reply frame holds the reply, raw server error bytes (type 0xFF), or an error document. */
    @Test
    public void replyFramesAndTheirErrors() throws Exception {
        XmlNode ok = new XmlNode("reply");
        new XmlNode("nav-reply", ok);
        TpsReplyParser reply = read(frame(1, MuxWriter.serialize(templates, ok)));
        assertFalse(reply.isError());
        assertEquals("nav-reply", reply.getReply().getName());

        // The payload text comes back as the message unchanged, and this frame yields error code
        // 2.
        reply = read(frame(0xFF, "no such query".getBytes()));
        assertTrue(reply.isServerError());
        assertEquals(2, reply.getServerError().getErrorCode());
        assertEquals("no such query", reply.getServerError().getMessage());

        XmlNode refused = new XmlNode("error");
        TileMapRequest.writeLongField(refused, "code", 3004);
        // The error node travels in an ordinary type-1 frame; the parser tells it from a reply by
        // its content and reports its code field as a stream error.
        reply = read(frame(1, MuxWriter.serialize(templates, refused)));
        assertTrue(reply.isStreamError());
        assertEquals(3004, reply.getStreamError().getErrorCode());
    }

    /** A node whose shape the library does not hold cannot be sent. */
    @Test(expected = TemplateException.class)
    public void unknownShapeIsRefused() {
        XmlNode query = new XmlNode("nav-query");
        // colour is a field the library has no shape for, so packing must throw TemplateException.
        FieldCodec.writeString(query, "colour", "red");
        MuxWriter.serialize(templates, query);
    }
}
