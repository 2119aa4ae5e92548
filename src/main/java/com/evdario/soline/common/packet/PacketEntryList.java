/*
 * Wraps the list array of a PacketEntry and makes a new PacketEntryItem on each getItem call.
 */
package com.evdario.soline.common.packet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The entries of a PacketEntry, a JSON array of PacketEntryItem objects.
 */
public class PacketEntryList {
	private final JSONArray _array;

	PacketEntryList(JSONArray array) {
		_array = array;
	}

	public int length() {
		return _array.length();
	}

	public PacketEntryItem getItem(int index) throws JSONException {
		// getJSONObject throws JSONException when the element is not an object or the index is out
		// of range.
		return new PacketEntryItem(_array.getJSONObject(index));
	}
}
