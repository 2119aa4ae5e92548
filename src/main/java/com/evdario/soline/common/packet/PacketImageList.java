/*
 * Wraps the images array of an entry; getUri reads the element at an index as a string.
 */
package com.evdario.soline.common.packet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The image uris of an entry, a JSON array of strings.
 */
public class PacketImageList {
	private final JSONArray _array;

	PacketImageList(JSONArray array) {
		_array = array;
	}

	public int length() {
		return _array.length();
	}

	public String getUri(int index) throws JSONException {
		// getString throws JSONException for an index out of range.
		return _array.getString(index);
	}
}
