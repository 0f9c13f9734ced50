/*
 * Holds a field array that merge replaces with a new one, overriding fields by key.
 */
package com.valtevo.trax.shared.fields;

/**
 * The fields of a channel item, at most one per key.
 */
public class FieldContainer {

	private Field[] fields;

	public FieldContainer(Field[] fields) {
		this.fields = fields;
	}

	public Field[] getFields() {
		return fields;
	}

	/**
	 * Takes over the fields of other: a field with a key already here replaces it, others are
	 * added.
	 */
	public void merge(FieldContainer other) {
		Field[] in = other.fields;
		// Sized for the worst case of no shared keys, then trimmed afterwards.
		Field[] res = new Field[fields.length + in.length];
		System.arraycopy(fields, 0, res, 0, fields.length);
		int n = fields.length;
		outer: for (int i = 0; i < in.length; i++) {
			for (int j = 0; j < n; j++) {
				// E.g. keys {0, 1} merged with {1, 2} give {0, new 1, 2}: key 1 is overwritten in
				// place and key 2 is appended.
				if (res[j].getKey() == in[i].getKey()) {
					res[j] = in[i];
					continue outer;
				}
			}
			res[n++] = in[i];
		}
		fields = new Field[n];
		System.arraycopy(res, 0, fields, 0, n);
	}
}
