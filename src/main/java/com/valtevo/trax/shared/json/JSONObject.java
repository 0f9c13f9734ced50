/*
 * Wraps an org.json object, forwarding each call and rethrowing org.json's checked JSONException
 * as this package's unchecked one. wrap and unwrap convert at the boundary: values read come out
 * as this package's JSONObject or JSONArray, and values stored go in as the underlying org.json
 * types. The wrappers never copy, so an object fetched with getJSONObject and then changed is
 * changed inside its parent too.
 */
package com.valtevo.trax.shared.json;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * A JSON object over the platform's org.json, with the TraX calling conventions: keys() gives an
 * Enumeration and every failure is an unchecked JSONException. Nested objects and arrays come out
 * as this package's types.
 */
public class JSONObject {

	final org.json.JSONObject o;

	public JSONObject() {
		o = new org.json.JSONObject();
	}

	public JSONObject(String source) {
		try {
			o = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject o) {
		this.o = o;
	}

	/**
	 * Primitives, strings and org.json's NULL marker pass through unchanged. Only nested
	 * containers get a wrapper, and it is a fresh one on each call.
	 */
	static Object wrap(Object v) {
		if (v instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) v);
		if (v instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) v);
		return v;
	}

	static Object unwrap(Object v) {
		if (v instanceof JSONObject)
			return ((JSONObject) v).o;
		if (v instanceof JSONArray)
			return ((JSONArray) v).a;
		return v;
	}

	/**
	 * A missing key throws; probe with has or the opt methods instead.
	 */
	public Object get(String key) {
		try {
			return wrap(o.get(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(String key) {
		try {
			return o.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int getInt(String key) {
		try {
			return o.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public long getLong(String key) {
		try {
			return o.getLong(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String key) {
		try {
			return new JSONObject(o.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public double getDouble(String key) {
		try {
			return o.getDouble(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public boolean getBoolean(String key) {
		try {
			return o.getBoolean(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray getJSONArray(String key) {
		try {
			return new JSONArray(o.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String optString(String key, String fallback) {
		// The has and isNull checks make a missing key and an explicit JSON null both give
		// fallback.
		return o.has(key) && !o.isNull(key) ? o.optString(key, fallback) : fallback;
	}

	public int optInt(String key, int fallback) {
		return o.optInt(key, fallback);
	}

	public boolean optBoolean(String key, boolean fallback) {
		return o.optBoolean(key, fallback);
	}

	public boolean has(String key) {
		return o.has(key);
	}

	public boolean isNull(String key) {
		return o.isNull(key);
	}

	public JSONObject put(String key, Object value) {
		try {
			o.put(key, unwrap(value));
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Adds value to the array under key, making one if needed.
	 */
	public JSONObject append(String key, Object value) {
		try {
			o.append(key, unwrap(value));
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public Object remove(String key) {
		// Returns the removed value, wrapped as get does, or null when key was absent.
		return wrap(o.remove(key));
	}

	public Enumeration keys() {
		// Adapts org.json's key iterator to the Enumeration that TraX callers expect; each element
		// is a key String.
		final Iterator it = o.keys();
		return new Enumeration() {
			public boolean hasMoreElements() {
				return it.hasNext();
			}

			public Object nextElement() {
				return it.next();
			}
		};
	}

	public String toString() {
		return o.toString();
	}
}
