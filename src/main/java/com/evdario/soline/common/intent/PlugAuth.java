/*
 * Builds a login intent carrying the line uri and the event bytes; EVENT shares MainAuth's key, so
 * the bytes come back under the name they were sent with.
 */
package com.evdario.soline.common.intent;

import android.content.Intent;

/**
 * Asks a plug-in's login screen to sign in for a line. The plug-in answers through MainAuth with
 * the event bytes unchanged, under the same key.
 */
public class PlugAuth {
	public static final class EXTRA {
		public static final String URI = "uri";
		public static final String EVENT = MainAuth.EXTRA.EVENT;
	}

	public static Intent build(String action, String uri, byte[] event) {
		Intent intent = Scheme.build(action);
		intent.putExtra(EXTRA.URI, uri);
		intent.putExtra(EXTRA.EVENT, event);
		return intent;
	}
}
