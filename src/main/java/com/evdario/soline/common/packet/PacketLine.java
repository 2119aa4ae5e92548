/*
 * Reads a line description. flag and view are ints that read as 0 when absent, meaning no flag
 * bits and the list view; the text fields read as null.
 */
package com.evdario.soline.common.packet;

import org.json.JSONException;

/**
 * A line as its server describes it.
 * JSON: {"flag": int, "view": int, "account": string, "kind": string, "title": string, "text": string}.
 * flag bits: 1 action button, 2 watchable, 0x10000000 top ad, 0x20000000 bottom ad; view: 0 list,
 * 1 pages.
 */
public class PacketLine extends Packet {
	public static class VIEW {
	}

	public static class FLAG {
	}

	public PacketLine(String text) throws JSONException {
		super(text);
	}

	public int getFlag() {
		// Test single bits with &; for example, flag & 2 is nonzero for a watchable line.
		return _json.optInt("flag");
	}

	public int getView() {
		return _json.optInt("view");
	}

	public String getAccount() {
		return getString("account");
	}

	public String getKind() {
		return getString("kind");
	}

	public String getTitle() {
		return getString("title");
	}

	public String getText() {
		return getString("text");
	}
}
