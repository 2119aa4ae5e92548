/*
 * build, for the sender, and the String constructor, for the receiver, cover the same three keys;
 * MainLaunch uses build and MainOpen the String form.
 */
package com.evdario.soline.common.packet;

import java.util.HashMap;

import org.json.JSONException;

/**
 * A request to open a line.
 * JSON: {"uri": string, "view": int (0 list, 1 pages), "clear": boolean (clear the history)}.
 */
public class PacketOpen extends Packet {
	public PacketOpen(String text) throws JSONException {
		super(text);
	}

	private PacketOpen(HashMap<String, Object> values) {
		super(values);
	}

	public static PacketOpen build(String uri, int view, boolean clear) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("uri", uri);
		values.put("view", view);
		values.put("clear", clear);
		return new PacketOpen(values);
	}

	public String getUri() {
		return getString("uri");
	}

	public int getView() {
		// An absent view reads as 0, the list.
		return _json.optInt("view");
	}

	public boolean getClear() {
		// optBoolean reads an absent clear as false, so the history is kept unless the packet asks
		// otherwise.
		return _json.optBoolean("clear");
	}
}
