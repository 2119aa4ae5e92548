/*
 * Reads the line uris a plug-in returns under EXTRA.URIS; null when the extra is absent.
 */
package com.evdario.soline.common.intent;

import android.content.Intent;

import java.util.ArrayList;

/**
 * A plug-in's answer from its add screen: the line uris to add.
 */
public class MainAdd {
	public static final class EXTRA {
		public static final String URIS = "uris";
	}

	public static ArrayList<String> getUris(Intent intent) {
		return intent.getStringArrayListExtra(EXTRA.URIS);
	}
}
