/*
 * Reads the byte array under EXTRA.EVENT, which PlugAuth also uses as its key; null when absent.
 */
package com.evdario.soline.common.intent;

import android.content.Intent;

/**
 * A plug-in's answer after a login: the serialized work event that PlugAuth sent.
 */
public class MainAuth {
	public static final class EXTRA {
		public static final String EVENT = "event";
	}

	public static byte[] getEvent(Intent intent) {
		return intent.getByteArrayExtra(EXTRA.EVENT);
	}
}
