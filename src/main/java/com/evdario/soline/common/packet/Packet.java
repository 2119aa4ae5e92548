/*
 * Wraps a JSONObject that subclasses read through typed getters; toString and the String
 * constructor give the text form passed between processes.
 */
package com.evdario.soline.common.packet;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the packets that cross the AIDL boundary as JSON text. An absent or null key reads as
 * null from the boxed getters, and as 0 or false from the primitive ones.
 */
abstract class Packet {
	protected final JSONObject _json;

	protected Packet(JSONObject json) {
		_json = json;
	}

	protected Packet(String text) throws JSONException {
		this(new JSONObject(text));
	}

	/**
	 * Null values are left out, so they stay absent in the text.
	 */
	protected Packet(Map<String, Object> values) {
		this(new JSONObject(values));
	}

	protected final String getString(String key) {
		// isNull is true both for an absent key and for JSON null, so both read as null; otherwise
		// optString turns numbers and booleans into text.
		return _json.isNull(key) ? null : _json.optString(key);
	}

	protected final Integer getInteger(String key) {
		// A value that is not a number reads as 0 from optInt.
		return _json.isNull(key) ? null : Integer.valueOf(_json.optInt(key));
	}

	protected final Long getLong(String key) {
		return _json.isNull(key) ? null : Long.valueOf(_json.optLong(key));
	}

	/**
	 * The JSON text, which the String constructor of the same class reads back.
	 */
	@Override
	public String toString() {
		return _json.toString();
	}
}
