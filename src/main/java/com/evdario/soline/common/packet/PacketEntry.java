/*
 * Reads a server's entry answer. getFlag gives the bits as an int, 0 when absent. getList gives
 * null when list is absent or null, the case in which stored entries are kept.
 */
package com.evdario.soline.common.packet;

import org.json.JSONException;

/**
 * A server's answer with entries.
 * JSON: {"flag": int, "list": [PacketEntryItem, ...]}.
 * flag bits: 1 replace the stored entries, 2 download the images again, 4 the entries are the
 * latest, 8 open the line again. Without "list" the stored entries stay as they are.
 */
public class PacketEntry extends Packet {
	public PacketEntry(String text) throws JSONException {
		super(text);
	}

	public int getFlag() {
		return _json.optInt("flag");
	}

	public PacketEntryList getList() {
		return _json.isNull("list") ? null : new PacketEntryList(_json.optJSONArray("list"));
	}
}
