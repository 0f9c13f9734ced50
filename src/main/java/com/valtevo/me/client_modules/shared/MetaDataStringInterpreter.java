/*
 * Walks the two nested maps of the "strings" entry and hands every text to
 * StringProvider.override, with the language and string keys parsed as shorts.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

import java.util.Enumeration;

/**
 * Takes the texts that the client metadata replaces: {"strings": {"<language key>": {"<string
 * key>": "text", ...}, ...}}. They override the built-in texts of StringProvider.
 */
public class MetaDataStringInterpreter implements IClientMetaDataInterpreter {

	public void interpretMetaDataUpdate(JSONObject metaData) throws JSONException {
		// Metadata without the entry leaves all texts as they are.
		if (!metaData.has("strings")) {
			return;
		}
		JSONObject languages = (JSONObject) metaData.get("strings");
		for (Enumeration l = languages.keys(); l.hasMoreElements();) {
			String language = (String) l.nextElement();
			JSONObject texts = (JSONObject) languages.get(language);
			for (Enumeration k = texts.keys(); k.hasMoreElements();) {
				String key = (String) k.nextElement();
				// Keys must be decimal shorts: {"2": {"7": "Hi"}} becomes override(2, 7, "Hi"). A
				// key such as "en" throws NumberFormatException and stops the walk.
				StringProvider.instance().override(Short.parseShort(language), Short.parseShort(key), texts.getString(key));
			}
		}
	}
}
