/*
 * Views one object of a PacketEntryList. Its getters return boxed or nullable values, so an absent
 * key comes back as null and the caller can leave the stored value unchanged.
 */
package com.evdario.soline.common.packet;

import org.json.JSONObject;

/**
 * One entry.
 * JSON: {"sequence": long, "uri": string, "flag": int, "time": long (ms), "text11" ... "text33":
 * string (HTML), "images": [uri, ...]}. Every key may be absent; an update leaves absent values
 * as stored. flag bit 1: delete this entry.
 */
public class PacketEntryItem extends Packet {
	public static class FLAG {
	}

	PacketEntryItem(JSONObject json) {
		super(json);
	}

	public Long getSequence() {
		return getLong("sequence");
	}

	public String getUri() {
		return getString("uri");
	}

	/**
	 * Boxed, unlike PacketEntry.getFlag, so an absent flag stays distinct from 0.
	 */
	public Integer getFlag() {
		return getInteger("flag");
	}

	public Long getTime() {
		return getLong("time");
	}

	public String getText11() {
		return getString("text11");
	}

	public String getText12() {
		return getString("text12");
	}

	public String getText13() {
		return getString("text13");
	}

	public String getText21() {
		return getString("text21");
	}

	public String getText22() {
		return getString("text22");
	}

	public String getText23() {
		return getString("text23");
	}

	public String getText31() {
		return getString("text31");
	}

	public String getText32() {
		return getString("text32");
	}

	public String getText33() {
		return getString("text33");
	}

	public PacketImageList getImages() {
		// An absent or null images key gives null, while an empty array gives a list of length 0.
		return _json.isNull("images") ? null : new PacketImageList(_json.optJSONArray("images"));
	}
}
