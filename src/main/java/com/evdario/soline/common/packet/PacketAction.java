/*
 * Holds the uri of an entry. build makes the packet to send and the String constructor reads the
 * returned text, so both sides use the one key, uri.
 */
package com.evdario.soline.common.packet;

import java.util.HashMap;

import org.json.JSONException;

/**
 * An action on an entry, sent to a plug-in's action screen and answered back.
 * JSON: {"uri": string}.
 */
public class PacketAction extends Packet {
	public PacketAction(String text) throws JSONException {
		super(text);
	}

	private PacketAction(HashMap<String, Object> values) {
		super(values);
	}

	public static PacketAction build(String uri) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("uri", uri);
		return new PacketAction(values);
	}

	public String getUri() {
		return getString("uri");
	}
}
