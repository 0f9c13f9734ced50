/*
 * Writes objects through a Serialisor over a byte buffer, then reads them back through a second
 * Serialisor over a copy of those bytes and checks that each type restores what it wrote. out can
 * only write and in() can only read, so every test writes everything first and then reads it back
 * in the same order. Also covers Util's big-endian, length-prefixed helpers and an IntLruQueue
 * round trip through ClientUtil.
 */
package com.valtevo.trax.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevo.trax.client.io.ClientUtil;
import com.valtevo.trax.client.lruqueue.IntLruQueue;
import com.valtevo.trax.shared.analytics.ActionExtClientEvent;
import com.valtevo.trax.shared.analytics.ChannelAdTriggeredClientEvent;
import com.valtevo.trax.shared.analytics.ClientEvent;
import com.valtevo.trax.shared.analytics.PageViewClientEvent;
import com.valtevo.trax.shared.analytics.TutorialClientEvent;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.io.Serialisor;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.positiontrack.GenericZoneTrigger;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.PositionUpdateFieldManager;
import com.valtevo.trax.shared.positiontrack.ZoneJob;
import com.valtevo.trax.shared.shape.Circle;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.shape.GenericShape;
import com.valtevo.trax.shared.shape.Polygon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * The binary helpers and the versioned serialisation, analytics events written and
 * read back, stored LRU id queues.
 */
public class SerialisationTest {

	/**
	 * JUnit makes a new instance for every test method, so each test starts with an empty buffer.
	 */
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private Serialisor out = new Serialisor(null, new DataOutputStream(bytes));

	private Serialisor in() {
		// toByteArray copies the bytes written so far; anything written after this call is not
		// seen by the reader.
		return new Serialisor(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
	}

	@Test
	public void everyClientEventComesBackFromItsTypeByte() throws Exception {
		PageViewClientEvent page = new PageViewClientEvent(42);
		page.setEventId("ev1");
		page.setTimeReadInMillis(1500);
		TutorialClientEvent tutorial = new TutorialClientEvent();
		tutorial.setScreen("map");
		tutorial.setTimeShownInMillis(900);
		ClientEvent[] events = { page, tutorial, new ActionExtClientEvent(7, (short) 120, (byte) 2, "ev2", "{\"a\":1}"),
				new ChannelAdTriggeredClientEvent(3, "ad"), ClientEvent.getEvent(ClientEvent.CLIENT_EVT_RESTART),
				ClientEvent.getEvent(ClientEvent.CLIENT_EVT_CHANCLOSE), ClientEvent.getEvent(ClientEvent.CLIENT_EVT_FAKEPOSON) };
		for (ClientEvent e : events) {
			e.setTime(123456789L);
			// The type byte goes ahead of each event so that the reader can create the right class
			// with ClientEvent.getEvent before calling deserialize.
			out.getOut().writeByte(e.getEventType());
			e.serialize(out);
		}
		Serialisor s = in();
		for (ClientEvent e : events) {
			ClientEvent back = ClientEvent.getEvent(s.getIn().readByte());
			back.deserialize(s);
			// Both equals and the type-specific info must survive, and available() of 0 afterwards
			// shows that every byte was consumed.
			assertEquals(e, back);
			assertEquals(e.getTypeSpecificInfo(), back.getTypeSpecificInfo());
		}
		assertEquals(0, s.getIn().available());
	}

	@Test
	public void readerSkipsWhatANewerWriterAppends() throws Exception {
		// a newer writer's circle: the fields, then 3 extra bytes announced in the trailer
		out.writeCircle(new Circle(new Coord(48, 11), 300));
		out.getOut().writeShort(3);
		out.getOut().write(new byte[] { 9, 9, 9 });
		out.getOut().writeInt(77);
		Serialisor s = in();
		Circle c = new Circle();
		c.deserialize(s);
		assertEquals(300, c.getRadius());
		// Reading 77 next shows that deserialize took the trailer and skipped exactly the three
		// unknown bytes.
		assertEquals(77, s.getIn().readInt());
	}

	@Test
	public void zoneJobAndPositionRoundTrip() throws Exception {
		// One included circle, no excluded circles, one triangle polygon and null as the fourth
		// part.
		GenericShape shape = new GenericShape(new Circle[] { new Circle(new Coord(48, 11), 500) }, new Circle[0],
				new Polygon[] { new Polygon(new Coord[] { new Coord(0, 0), new Coord(0, 1), new Coord(1, 1) }) }, null);
		ZoneJob job = new ZoneJob();
		// The outer shape is null, and the null must survive the round trip.
		job.setZoneTrigger(new GenericZoneTrigger(shape, null));
		job.setMode(ZoneJob.MODE_ENTER);
		job.serialize(out);
		// The job and the fix share one stream, so the reader must take them in the same order.
		PositionUpdate pu = GeoAndRulesTest.fix(48.1, 11.2);
		pu.setCause((byte) 3);
		// Confidence is set through PositionUpdateFieldManager and read back the same way after
		// deserializing.
		PositionUpdateFieldManager.setConfidenceMeters(pu, 25);
		pu.serialize(out);

		Serialisor s = in();
		ZoneJob job2 = new ZoneJob();
		job2.deserialize(s);
		assertEquals(ZoneJob.MODE_ENTER, job2.getMode());
		assertEquals(job.getZoneTrigger().toString(), job2.getZoneTrigger().toString());
		assertNull(job2.getZoneTrigger().getOuterShape());
		assertNull(job2.getZoneTrigger().getInnerShape().getExcludedPolygons());
		assertTrue(job2.getZoneTrigger().getInnerShape().contains(WGS84.getInstance(), new Coord(48, 11)));
		PositionUpdate pu2 = new PositionUpdate();
		pu2.deserialize(s);
		assertEquals(pu.getPosition(), pu2.getPosition());
		assertEquals(pu.getTime(), pu2.getTime());
		assertEquals(3, pu2.getCause());
		assertEquals(25, PositionUpdateFieldManager.getConfidenceMeters(pu2));
	}

	@Test
	public void utilIsBigEndianLikeDataStreams() throws Exception {
		DataOutputStream dos = new DataOutputStream(bytes);
		// Util.writeInt must match DataOutputStream's order: 0x01020304 starts with byte 1 and
		// ends with byte 4, and readInt returns the same value.
		Util.writeInt(dos, 0x01020304);
		dos.writeLong(-2);
		Util.writeShortLenString(dos, "Grüße");
		// A null written with an int length reads back as null, not as an empty string.
		Util.writeIntLenString(dos, null);
		byte[] b = bytes.toByteArray();
		assertEquals(1, b[0]);
		assertEquals(4, b[3]);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
		assertEquals(0x01020304, dis.readInt());
		assertEquals(-2, Util.readLong(dis));
		assertEquals("Grüße", Util.readShortLenString(dis));
		assertNull(Util.readIntLenString(dis));
		assertEquals("a+b%26c", Util.urlEncode("a b&c"));
		// Accents are removed: è, û and é become e, u and e.
		assertEquals("Creme brulee", Util.reduceToAscii("Crème brûlée"));
	}

	@Test
	public void storedIdQueueKeepsOrderAndExpiry() {
		IntLruQueue q = new IntLruQueue(3);
		q.add(1, 60);
		q.add(2, 60);
		q.add(3, 0);
		// A fourth id in a queue of three pushes out the first one added, 1.
		q.add(4, 60);
		IntLruQueue back = new IntLruQueue();
		// writeClientSerialisable turns the queue into bytes and readSerialisable fills back from
		// them, returning true on success.
		assertTrue(ClientUtil.readSerialisable(ClientUtil.writeClientSerialisable(q), back));
		// 1 fell out when 4 came; 3 lives on to the end of its minute; the rest stay an hour
		assertEquals(3, back.size());
		assertEquals(3, back.getMaxSize());
		assertTrue(back.contains(2) && back.contains(3) && back.contains(4));
		// Timestamps and store times come back exactly as written, not reset at read time.
		assertEquals(q.getItems()[0].getTimestamp(), back.getItems()[0].getTimestamp());
		assertEquals(q.getStoreTime(4), back.getStoreTime(4));
	}
}
