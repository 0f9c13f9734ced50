/*
 * Field holding a double, compared by exact value.
 */
package com.valtevo.trax.shared.fields;

public class DoubleField extends Field {

	private double value;

	public DoubleField(short key, double value) {
		super(key);
		this.value = value;
	}

	public byte getFieldType() {
		return TYPE_DOUBLE;
	}

	public double getValue() {
		return value;
	}

	protected boolean valueEquals(Field other) {
		// Plain == means NaN never equals itself and 0.0 equals -0.0.
		return ((DoubleField) other).value == value;
	}

	public String toString() {
		return "DoubleField(" + getKey() + "=" + value + ")";
	}
}
