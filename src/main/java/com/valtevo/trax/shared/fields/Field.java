/*
 * Base of keyed values; equality needs the same concrete class, key and value, while hashing uses
 * only the key.
 */
package com.valtevo.trax.shared.fields;

/**
 * A keyed value that the server sends (dashboard fields, channel item fields). The field type
 * tells the value's type: 1 int, 2 double.
 */
public abstract class Field {

	public static final byte TYPE_INT = 1;
	public static final byte TYPE_DOUBLE = 2;

	private short key;

	protected Field(short key) {
		this.key = key;
	}

	public short getKey() {
		return key;
	}

	public abstract byte getFieldType();

	public boolean equals(Object o) {
		// The class check lets valueEquals cast other to the subclass's own type.
		return o != null && o.getClass() == getClass() && ((Field) o).key == key && valueEquals((Field) o);
	}

	public int hashCode() {
		return key;
	}

	protected abstract boolean valueEquals(Field other);
}
