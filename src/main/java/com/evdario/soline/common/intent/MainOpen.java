/*
 * Reads a PacketOpen from the JSON text under EXTRA.DATA, the form PacketOpen.toString writes.
 */
package com.evdario.soline.common.intent;

import android.content.Intent;

import com.evdario.soline.common.packet.PacketOpen;

/**
 * A request to open a line in the running app: a PacketOpen.
 */
public class MainOpen {
	public static final class EXTRA {
		public static final String DATA = "data";
	}

	public static PacketOpen getData(Intent intent) throws Exception {
		return new PacketOpen(intent.getStringExtra(EXTRA.DATA));
	}
}
