/*
 * Each registered reader gets the whole metadata object on every update and picks out only the
 * keys it handles.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

/**
 * Reads the parts of the client metadata that it is interested in.
 */
public interface IClientMetaDataInterpreter {

	public void interpretMetaDataUpdate(JSONObject metaData) throws JSONException;
}
