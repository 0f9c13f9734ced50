/*
 * Finds and sets keyed Field entries of a PositionUpdate by scanning its field array. Writes
 * replace the array with a new one rather than editing it.
 */
package com.valtevo.trax.shared.positiontrack;

import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.fields.IntField;

/**
 * Reads and sets the extra fields of a position update by key.
 */
public class PositionUpdateFieldManager {

	/**
	 * Key of the confidence radius in metres (an IntField).
	 */
	public static final short KEY_CONFIDENCE_METERS = 0;

	public static void setConfidenceMeters(PositionUpdate pu, int meters) {
		setField(pu, new IntField(KEY_CONFIDENCE_METERS, meters));
	}

	/**
	 * @return the confidence in metres, -1 if the update has none
	 */
	public static int getConfidenceMeters(PositionUpdate pu) {
		Field f = getField(pu, KEY_CONFIDENCE_METERS);
		// A key-0 field of another Field type also yields -1.
		return f instanceof IntField ? ((IntField) f).getValue() : -1;
	}

	private static Field getField(PositionUpdate pu, short key) {
		Field[] fields = pu.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getKey() == key)
				return fields[i];
		}
		return null;
	}

	/**
	 * Example: with fields [A] and no key 0, setting confidence gives [A, C]; setting it again
	 * clones [A, C] and puts the new field at index 1. The old array is never written, since
	 * clones may share it.
	 */
	private static void setField(PositionUpdate pu, Field f) {
		Field[] fields = pu.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getKey() == f.getKey()) {
				Field[] copy = (Field[]) fields.clone();
				copy[i] = f;
				pu.setFields(copy);
				return;
			}
		}
		Field[] more = new Field[fields.length + 1];
		System.arraycopy(fields, 0, more, 0, fields.length);
		more[fields.length] = f;
		pu.setFields(more);
	}
}
