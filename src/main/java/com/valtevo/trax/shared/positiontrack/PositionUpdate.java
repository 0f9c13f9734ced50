/*
 * Mutable value object for one position fix, which Serialisor reads and writes field by field.
 * PositionUpdateFieldManager never edits the extra-field array in place but replaces it. That is
 * why clonePositionUpdate can share the array and still keep a field change on one copy out of the
 * other.
 */
package com.valtevo.trax.shared.positiontrack;

import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.io.Serialisable;
import com.valtevo.trax.shared.io.Serialisor;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;
import java.util.Date;

/**
 * A position fix: where, when, in which coordinate reference system, how it was found
 * (positioning method 0 GPS, 2 cell/network), why it is reported (cause 1 time, 2 distance,
 * 3 zone entered, 4 zone left) and extra fields such as the confidence (see
 * PositionUpdateFieldManager).
 */
public class PositionUpdate implements Serialisable {

	private Coord position;
	private Date time;
	private byte coordinateReferenceSystemId;
	private byte positioningMethod;
	private byte cause;
	/**
	 * Starts empty, not null, so field lookups can loop over it without a check.
	 */
	private Field[] fields = new Field[0];

	public Coord getPosition() {
		return position;
	}

	public void setPosition(Coord position) {
		this.position = position;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public byte getCoordinateReferenceSystemId() {
		return coordinateReferenceSystemId;
	}

	public void setCoordinateReferenceSystemId(byte id) {
		this.coordinateReferenceSystemId = id;
	}

	public byte getPositioningMethod() {
		return positioningMethod;
	}

	public void setPositioningMethod(byte positioningMethod) {
		this.positioningMethod = positioningMethod;
	}

	public byte getCause() {
		return cause;
	}

	public void setCause(byte cause) {
		this.cause = cause;
	}

	public Field[] getFields() {
		return fields;
	}

	public void setFields(Field[] fields) {
		this.fields = fields;
	}

	/**
	 * A copy whose position and time can be changed without touching this one; fields are shared.
	 */
	public PositionUpdate clonePositionUpdate() {
		PositionUpdate c = new PositionUpdate();
		// Coord and Date are mutable, hence the copies; a null position or time stays null.
		c.position = position == null ? null : new Coord(position);
		c.time = time == null ? null : new Date(time.getTime());
		c.coordinateReferenceSystemId = coordinateReferenceSystemId;
		c.positioningMethod = positioningMethod;
		c.cause = cause;
		c.fields = fields;
		return c;
	}

	public void serialize(Serialisor s) throws IOException {
		s.writePositionUpdate(this);
		// Appends a zero-length block after the payload. deserialize skips such a block whatever
		// its length, so a later format can add data there that this one ignores. Both methods
		// must keep the same order.
		s.writeZeroShortLenBytesForNewerVersion();
	}

	public void deserialize(Serialisor s) throws IOException {
		s.readPositionUpdate(this);
		s.skipShortLenBytesOfNewerVersion();
	}

	public void v1SkipAware() {
	}

	public String toString() {
		// Confidence shows -1 when the update has no confidence field.
		return "PositionUpdate(" + position + ", " + time + ", crs=" + coordinateReferenceSystemId + ", method="
				+ positioningMethod + ", cause=" + cause + ", confidence="
				+ PositionUpdateFieldManager.getConfidenceMeters(this) + ")";
	}
}
