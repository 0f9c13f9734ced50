/*
 * Thin wrapper that forwards to an org.json array and turns its checked JSONException into this
 * package's unchecked one.
 */
package com.valtevo.trax.shared.json;

/**
 * A JSON array over the platform's org.json; see JSONObject.
 */
public class JSONArray {

	/**
	 * Package-private so JSONObject.unwrap can hand the inner array to org.json when this array is
	 * nested.
	 */
	final org.json.JSONArray a;

	public JSONArray() {
		a = new org.json.JSONArray();
	}

	public JSONArray(String source) {
		try {
			a = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Wraps without copying, so changes made through either object show in both.
	 */
	JSONArray(org.json.JSONArray a) {
		this.a = a;
	}

	public int length() {
		return a.length();
	}

	public JSONObject getJSONObject(int i) {
		try {
			return new JSONObject(a.getJSONObject(i));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(int i) {
		try {
			return a.getString(i);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * unwrap turns nested wrappers into org.json types, so toString serialises them as JSON.
	 */
	public JSONArray put(Object value) {
		a.put(JSONObject.unwrap(value));
		return this;
	}

	public int getInt(int i) {
		try {
			return a.getInt(i);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String toString() {
		return a.toString();
	}
}
