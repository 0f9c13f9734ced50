/*
 * Field holding an int; it equals another IntField only when both the key and the value match.
 */
package com.valtevo.trax.shared.fields;

public class IntField extends Field {

	private int value;

	public IntField(short key, int value) {
		super(key);
		this.value = value;
	}

	public byte getFieldType() {
		return TYPE_INT;
	}

	public int getValue() {
		return value;
	}

	protected boolean valueEquals(Field other) {
		return ((IntField) other).value == value;
	}

	public String toString() {
		return "IntField(" + getKey() + "=" + value + ")";
	}
}
