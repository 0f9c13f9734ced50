/*
 * Holds the field-by-field wire layout of every serialisable type: each write method emits its
 * fields in a fixed order, and the matching read method must consume them in that same order or
 * all later fields shift. Nested objects call back into the same instance through their own
 * serialize or deserialize, so one Serialisor carries a whole object graph. The trailer methods
 * write an empty length or skip whatever length a newer writer left, so each class level stays
 * readable across versions.
 */
package com.valtevo.trax.shared.io;

import com.valtevo.trax.shared.analytics.ActionClientEvent;
import com.valtevo.trax.shared.analytics.ActionExtClientEvent;
import com.valtevo.trax.shared.analytics.ChannelAdTriggeredClientEvent;
import com.valtevo.trax.shared.analytics.ClientEvent;
import com.valtevo.trax.shared.analytics.ClientEventWithSubscriptionID;
import com.valtevo.trax.shared.analytics.GenericJSONClientEvent;
import com.valtevo.trax.shared.analytics.HelpClientEvent;
import com.valtevo.trax.shared.analytics.PageViewClientEvent;
import com.valtevo.trax.shared.analytics.TutorialClientEvent;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.fields.DoubleField;
import com.valtevo.trax.shared.fields.FieldContainer;
import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.fields.IntField;
import com.valtevo.trax.shared.positiontrack.DistanceChecker;
import com.valtevo.trax.shared.positiontrack.GenericZoneTrigger;
import com.valtevo.trax.shared.positiontrack.GridCellJob;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.TimeChecker;
import com.valtevo.trax.shared.positiontrack.ZoneJob;
import com.valtevo.trax.shared.shape.Circle;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.shape.GenericShape;
import com.valtevo.trax.shared.shape.Polygon;
import com.valtevo.trax.shared.shape.Rectangle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes the fields of each Serialisable class level on a big-endian data stream; the
 * classes call the pair for their level and add the newer-version trailer. Arrays go as a short
 * count (-1 for null) followed by the elements, strings as in Util.
 */
public class Serialisor {

	/**
	 * Write methods use only out and read methods only in, so a one-way instance needs just one
	 * stream.
	 */
	private final DataInputStream in;
	private final DataOutputStream out;

	/**
	 * @param in  the stream to read from, or null when only writing
	 * @param out the stream to write to, or null when only reading
	 */
	public Serialisor(DataInputStream in, DataOutputStream out) {
		this.in = in;
		this.out = out;
	}

	public DataInputStream getIn() {
		return in;
	}

	public DataOutputStream getOut() {
		return out;
	}

	// newer-version trailers

	public void writeZeroShortLenBytesForNewerVersion() throws IOException {
		// A zero length means no extra bytes follow; readers pass it to skip and move on.
		PlatformDependentIO.writeShort(out, (short) 0);
	}

	public void skipShortLenBytesOfNewerVersion() throws IOException {
		// Reads the length a writer left and discards that many bytes, e.g. a length of 3 followed
		// by 3 bytes of a newer field, all passed over.
		skip(PlatformDependentIO.readShort(in));
	}

	/**
	 * Same as the short trailer but with an int length; writer and reader of a level must agree on
	 * which of the two it uses.
	 */
	public void writeZeroIntLenBytesForNewerVersion() throws IOException {
		PlatformDependentIO.writeInt(out, 0);
	}

	public void skipIntLenBytesOfNewerVersion() throws IOException {
		skip(PlatformDependentIO.readInt(in));
	}

	private void skip(int n) throws IOException {
		// A negative length is refused as corrupt; readFully throws EOFException if fewer bytes
		// remain than the length says.
		if (n < 0)
			throw new IOException("negative trailer length " + n);
		in.readFully(new byte[n]);
	}

	// analytics events

	public void writeClientEvent(ClientEvent e) throws IOException {
		// Base level of every event: the time as a long, then the first-usage flag.
		PlatformDependentIO.writeLong(out, e.getTime());
		PlatformDependentIO.writeBoolean(out, e.isFirstTimeUsage());
	}

	public void readClientEvent(ClientEvent e) throws IOException {
		e.setTime(PlatformDependentIO.readLong(in));
		e.setFirstTimeUsage(PlatformDependentIO.readBoolean(in));
	}

	public void writeSubscriptionClientEvent(ClientEventWithSubscriptionID e) throws IOException {
		// Only the subscription id, as a long.
		PlatformDependentIO.writeLong(out, e.getSubscriptionID());
	}

	public void readSubscriptionClientEvent(ClientEventWithSubscriptionID e) throws IOException {
		e.setSubscriptionID(PlatformDependentIO.readLong(in));
	}

	public void writeActionClientEvent(ActionClientEvent e) throws IOException {
		// Order on the wire: event id as a short-length string, position in list as a byte,
		// distance as a short, action type as a byte.
		Util.writeShortLenString(out, e.getEventId());
		PlatformDependentIO.writeByte(out, e.getPosInList());
		PlatformDependentIO.writeShort(out, e.getDistanceInMeters());
		PlatformDependentIO.writeByte(out, e.getActionType());
	}

	public void readActionClientEvent(ActionClientEvent e) throws IOException {
		e.setEventId(Util.readShortLenString(in));
		e.setPosInList(PlatformDependentIO.readByte(in));
		e.setDistanceInMeters(PlatformDependentIO.readShort(in));
		e.setActionType(PlatformDependentIO.readByte(in));
	}

	public void writeActionExtClientEvent(ActionExtClientEvent e) throws IOException {
		// JSON text goes through Util's int-length string form, while ids and screen names use the
		// short-length form.
		Util.writeIntLenString(out, e.getJsonData());
	}

	public void readActionExtClientEvent(ActionExtClientEvent e) throws IOException {
		e.setJsonData(Util.readIntLenString(in));
	}

	public void writeGenericJSONClientEvent(GenericJSONClientEvent e) throws IOException {
		Util.writeIntLenString(out, e.getJsonData());
	}

	public void readGenericJSONClientEvent(GenericJSONClientEvent e) throws IOException {
		e.setJsonData(Util.readIntLenString(in));
	}

	public void writeHelpClientEvent(HelpClientEvent e) throws IOException {
		Util.writeShortLenString(out, e.getScreen());
	}

	public void readHelpClientEvent(HelpClientEvent e) throws IOException {
		e.setScreen(Util.readShortLenString(in));
	}

	public void writePageViewClientEvent(PageViewClientEvent e) throws IOException {
		// Event id, position in list as a byte, then the reading time as an int.
		Util.writeShortLenString(out, e.getEventId());
		PlatformDependentIO.writeByte(out, e.getPosInList());
		PlatformDependentIO.writeInt(out, e.getTimeReadInMillis());
	}

	public void readPageViewClientEvent(PageViewClientEvent e) throws IOException {
		e.setEventId(Util.readShortLenString(in));
		e.setPosInList(PlatformDependentIO.readByte(in));
		e.setTimeReadInMillis(PlatformDependentIO.readInt(in));
	}

	public void writeTutorialClientEvent(TutorialClientEvent e) throws IOException {
		PlatformDependentIO.writeInt(out, e.getTimeShownInMillis());
	}

	public void readTutorialClientEvent(TutorialClientEvent e) throws IOException {
		e.setTimeShownInMillis(PlatformDependentIO.readInt(in));
	}

	public void writeChannelAdTriggeredClientEvent(ChannelAdTriggeredClientEvent e) throws IOException {
		// Only the event id; the subscription and base levels are written by the event's own
		// serialize before this is called.
		Util.writeShortLenString(out, e.getEventId());
	}

	public void readChannelAdTriggeredClientEvent(ChannelAdTriggeredClientEvent e) throws IOException {
		e.setEventId(Util.readShortLenString(in));
	}

	// shapes

	private void writeCoord(Coord c) throws IOException {
		// Every coordinate takes 20 bytes: x and y as doubles, z as a float.
		PlatformDependentIO.writeDouble(out, c.getX());
		PlatformDependentIO.writeDouble(out, c.getY());
		PlatformDependentIO.writeFloat(out, c.getZ());
	}

	private Coord readCoord() throws IOException {
		double x = PlatformDependentIO.readDouble(in);
		double y = PlatformDependentIO.readDouble(in);
		return new Coord(x, y, PlatformDependentIO.readFloat(in));
	}

	public void writeCircle(Circle c) throws IOException {
		writeCoord(c.getCenter());
		// A circle is 24 bytes: its centre coordinate and an int radius.
		PlatformDependentIO.writeInt(out, c.getRadius());
	}

	public void readCircle(Circle c) throws IOException {
		c.setCenter(readCoord());
		c.setRadius(PlatformDependentIO.readInt(in));
	}

	public void writePolygon(Polygon p) throws IOException {
		Coord[] coords = p.getCoords();
		// Unlike writeArray there is no -1 marker, so coords must not be null, and the count has
		// to fit in a short.
		PlatformDependentIO.writeShort(out, (short) coords.length);
		for (int i = 0; i < coords.length; i++)
			writeCoord(coords[i]);
	}

	public void readPolygon(Polygon p) throws IOException {
		Coord[] coords = new Coord[PlatformDependentIO.readShort(in)];
		for (int i = 0; i < coords.length; i++)
			coords[i] = readCoord();
		p.setCoords(coords);
	}

	public void writeRectangle(Rectangle r) throws IOException {
		// Order xmin, ymin, xmax, ymax, 32 bytes in all.
		PlatformDependentIO.writeDouble(out, r.getXmin());
		PlatformDependentIO.writeDouble(out, r.getYmin());
		PlatformDependentIO.writeDouble(out, r.getXmax());
		PlatformDependentIO.writeDouble(out, r.getYmax());
	}

	public void readRectangle(Rectangle r) throws IOException {
		r.setXmin(PlatformDependentIO.readDouble(in));
		r.setYmin(PlatformDependentIO.readDouble(in));
		r.setXmax(PlatformDependentIO.readDouble(in));
		r.setYmax(PlatformDependentIO.readDouble(in));
	}

	public void writeGenericShape(GenericShape g) throws IOException {
		// Six lists in a fixed order: included then excluded circles, then polygons, then strings;
		// readGenericShape reads them back in the same order.
		writeArray(g.getIncludedCircles());
		writeArray(g.getExcludedCircles());
		writeArray(g.getIncludedPolygons());
		writeArray(g.getExcludedPolygons());
		writeStrings(g.getIncludedStrings());
		writeStrings(g.getExcludedStrings());
	}

	public void readGenericShape(GenericShape g) throws IOException {
		g.setIncludedCircles(readCircles());
		g.setExcludedCircles(readCircles());
		g.setIncludedPolygons(readPolygons());
		g.setExcludedPolygons(readPolygons());
		g.setIncludedStrings(readStrings());
		g.setExcludedStrings(readStrings());
	}

	private void writeArray(Serialisable[] a) throws IOException {
		// -1 marks null and 0 an empty array, so the reader can rebuild either exactly; each
		// element then writes itself through this instance.
		PlatformDependentIO.writeShort(out, (short) (a == null ? -1 : a.length));
		for (int i = 0; a != null && i < a.length; i++)
			a[i].serialize(this);
	}

	/**
	 * The reader must know the element class, so circles and polygons each get their own loop that
	 * creates a fresh instance and lets it deserialize itself.
	 */
	private Circle[] readCircles() throws IOException {
		short n = PlatformDependentIO.readShort(in);
		if (n < 0)
			return null;
		Circle[] a = new Circle[n];
		for (int i = 0; i < n; i++) {
			a[i] = new Circle();
			a[i].deserialize(this);
		}
		return a;
	}

	private Polygon[] readPolygons() throws IOException {
		short n = PlatformDependentIO.readShort(in);
		if (n < 0)
			return null;
		Polygon[] a = new Polygon[n];
		for (int i = 0; i < n; i++) {
			a[i] = new Polygon();
			a[i].deserialize(this);
		}
		return a;
	}

	private void writeStrings(String[] a) throws IOException {
		PlatformDependentIO.writeShort(out, (short) (a == null ? -1 : a.length));
		for (int i = 0; a != null && i < a.length; i++)
			Util.writeShortLenString(out, a[i]);
	}

	private String[] readStrings() throws IOException {
		// A negative count returns null, mirroring the -1 marker of writeStrings.
		short n = PlatformDependentIO.readShort(in);
		if (n < 0)
			return null;
		String[] a = new String[n];
		for (int i = 0; i < n; i++)
			a[i] = Util.readShortLenString(in);
		return a;
	}

	// reporting rules

	public void writeGenericZoneTrigger(GenericZoneTrigger t) throws IOException {
		// Inner shape, then outer shape, each behind a presence flag.
		writeOptionalShape(t.getInnerShape());
		writeOptionalShape(t.getOuterShape());
	}

	public void readGenericZoneTrigger(GenericZoneTrigger t) throws IOException {
		t.setInnerShape(readOptionalShape());
		t.setOuterShape(readOptionalShape());
	}

	private void writeOptionalShape(GenericShape g) throws IOException {
		// The flag comes first so the reader knows whether a shape follows; false leaves nothing
		// else on the stream.
		PlatformDependentIO.writeBoolean(out, g != null);
		if (g != null)
			g.serialize(this);
	}

	private GenericShape readOptionalShape() throws IOException {
		if (!PlatformDependentIO.readBoolean(in))
			return null;
		GenericShape g = new GenericShape();
		g.deserialize(this);
		return g;
	}

	public void writeZoneJob(ZoneJob j) throws IOException {
		// Mode and trigger policy bytes, then the trigger writes itself.
		PlatformDependentIO.writeByte(out, j.getMode());
		PlatformDependentIO.writeByte(out, j.getTriggerPolicy());
		j.getZoneTrigger().serialize(this);
	}

	public void readZoneJob(ZoneJob j) throws IOException {
		j.setMode(PlatformDependentIO.readByte(in));
		j.setTriggerPolicy(PlatformDependentIO.readByte(in));
		// The reader always builds a GenericZoneTrigger, so only that trigger's layout reads back.
		GenericZoneTrigger t = new GenericZoneTrigger();
		t.deserialize(this);
		j.setZoneTrigger(t);
	}

	public void writeGridCellJob(GridCellJob j) throws IOException {
		PlatformDependentIO.writeByte(out, j.getScale());
	}

	public void readGridCellJob(GridCellJob j) throws IOException {
		j.setScale(PlatformDependentIO.readByte(in));
	}

	public void writeDistanceChecker(DistanceChecker c) throws IOException {
		// Distance and time rules each carry a single int.
		PlatformDependentIO.writeInt(out, c.getDistance());
	}

	public void readDistanceChecker(DistanceChecker c) throws IOException {
		c.setDistance(PlatformDependentIO.readInt(in));
	}

	public void writeTimeChecker(TimeChecker c) throws IOException {
		PlatformDependentIO.writeInt(out, c.getMillis());
	}

	public void readTimeChecker(TimeChecker c) throws IOException {
		c.setMillis(PlatformDependentIO.readInt(in));
	}

	// positions and fields

	public void writePositionUpdate(PositionUpdate p) throws IOException {
		// Layout: system id byte, coordinate, time, positioning method byte, cause byte, then a
		// short count of fields.
		PlatformDependentIO.writeByte(out, p.getCoordinateReferenceSystemId());
		writeCoord(p.getPosition());
		PlatformDependentIO.writeDate(out, p.getTime());
		PlatformDependentIO.writeByte(out, p.getPositioningMethod());
		PlatformDependentIO.writeByte(out, p.getCause());
		Field[] fields = p.getFields();
		// getFields must not be null; an update without fields writes a count of 0 and reads back
		// as an empty array.
		PlatformDependentIO.writeShort(out, (short) fields.length);
		for (int i = 0; i < fields.length; i++)
			writeField(fields[i]);
	}

	public void readPositionUpdate(PositionUpdate p) throws IOException {
		p.setCoordinateReferenceSystemId(PlatformDependentIO.readByte(in));
		p.setPosition(readCoord());
		p.setTime(PlatformDependentIO.readDate(in));
		p.setPositioningMethod(PlatformDependentIO.readByte(in));
		p.setCause(PlatformDependentIO.readByte(in));
		Field[] fields = new Field[PlatformDependentIO.readShort(in)];
		for (int i = 0; i < fields.length; i++)
			fields[i] = readField();
		p.setFields(fields);
	}

	/**
	 * A field goes as its type byte, its short key and its value.
	 */
	public void writeField(Field f) throws IOException {
		// The type byte goes first so the reader knows which value follows; e.g. an IntField with
		// key 1 and value 5 takes 7 bytes (1 + 2 + 4), a DoubleField 11.
		PlatformDependentIO.writeByte(out, f.getFieldType());
		PlatformDependentIO.writeShort(out, f.getKey());
		switch (f.getFieldType()) {
		case Field.TYPE_INT:
			PlatformDependentIO.writeInt(out, ((IntField) f).getValue());
			break;
		case Field.TYPE_DOUBLE:
			PlatformDependentIO.writeDouble(out, ((DoubleField) f).getValue());
			break;
		// Other field types fail with an IOException, after their type and key have already been
		// written.
		default:
			throw new IOException("unknown field type " + f.getFieldType());
		}
	}

	public Field readField() throws IOException {
		byte type = PlatformDependentIO.readByte(in);
		short key = PlatformDependentIO.readShort(in);
		switch (type) {
		case Field.TYPE_INT:
			return new IntField(key, PlatformDependentIO.readInt(in));
		case Field.TYPE_DOUBLE:
			return new DoubleField(key, PlatformDependentIO.readDouble(in));
		default:
			// An unknown type stops reading, since with no length on the wire its value cannot be
			// skipped.
			throw new IOException("unknown field type " + type);
		}
	}

	/**
	 * A channel item goes as its id, its removed flag, its fields and its content (int length, -1
	 * for none).
	 */
	public void writeChannelItem(ChannelItem item) throws IOException {
		PlatformDependentIO.writeInt(out, item.getId());
		PlatformDependentIO.writeBoolean(out, item.isRemoved());
		// getUpdatedFields must not be null; its fields are written in the same form as a
		// position's.
		Field[] fields = item.getUpdatedFields().getFields();
		PlatformDependentIO.writeShort(out, (short) fields.length);
		for (int i = 0; i < fields.length; i++)
			writeField(fields[i]);
		byte[] content = item.getContent();
		// -1 marks null content, distinct from 0 for an empty array, and the raw bytes follow with
		// no trailer.
		PlatformDependentIO.writeInt(out, content == null ? -1 : content.length);
		if (content != null)
			out.write(content);
	}

	public ChannelItem readChannelItem() throws IOException {
		int id = PlatformDependentIO.readInt(in);
		boolean removed = PlatformDependentIO.readBoolean(in);
		Field[] fields = new Field[PlatformDependentIO.readShort(in)];
		for (int i = 0; i < fields.length; i++)
			fields[i] = readField();
		int len = PlatformDependentIO.readInt(in);
		byte[] content = null;
		// Only a non-negative length reads content, so -1 comes back as null and 0 as an empty
		// array.
		if (len >= 0) {
			content = new byte[len];
			in.readFully(content);
		}
		// The fields are wrapped in a new container around the array just read.
		return new ChannelItem(id, new FieldContainer(fields), content, removed);
	}
}
