/*
 * Carries a watch check's answer as JSON; getNews reads it with optInt, so a missing or
 * non-numeric "news" gives 0, which is also what the empty default gives.
 */
package com.evdario.soline.common.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A watch check's answer.
 * JSON: {"news": int}, the count of entries newer than the stored sequence.
 */
public class PacketWatch extends Packet {
	public static class NEWS {
	}

	public static class SEQUENCE {
	}

	public static class TIME {
	}

	/**
	 * No news.
	 */
	public PacketWatch() {
		super(new JSONObject());
	}

	public PacketWatch(String text) throws JSONException {
		super(text);
	}

	public int getNews() {
		return _json.optInt("news");
	}
}
