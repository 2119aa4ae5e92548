/*
 * Names a drawable by package and resource id; build writes both keys and the getters read them
 * back.
 */
package com.evdario.soline.common.packet;

import java.util.HashMap;

import org.json.JSONException;

/**
 * A drawable resource of a package, resolved through that package's context.
 * JSON: {"package": string, "id": int}.
 */
public class PacketDrawable extends Packet {
	public PacketDrawable(String text) throws JSONException {
		super(text);
	}

	private PacketDrawable(HashMap<String, Object> values) {
		super(values);
	}

	public static PacketDrawable build(String packageName, int id) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("package", packageName);
		values.put("id", id);
		return new PacketDrawable(values);
	}

	public String getPackage() {
		return getString("package");
	}

	public int getId() {
		// optInt gives 0 when id is absent or not a number.
		return _json.optInt("id");
	}
}
