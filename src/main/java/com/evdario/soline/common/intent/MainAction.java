/*
 * Reads the action packet a plug-in returns as JSON text under EXTRA.DATA, the key PlugAction also
 * writes.
 */
package com.evdario.soline.common.intent;

import android.content.Intent;

import com.evdario.soline.common.packet.PacketAction;

/**
 * A plug-in's answer from its action screen: the PacketAction of the entry acted on.
 */
public class MainAction {
	public static final class EXTRA {
		public static final String DATA = "data";
	}

	public static PacketAction getData(Intent intent) throws Exception {
		return new PacketAction(intent.getStringExtra(EXTRA.DATA));
	}
}
