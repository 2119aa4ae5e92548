/*
 * Reads a video's uri and optional size from intent extras; width and height are boxed so that an
 * absent extra reads as null.
 */
package com.evdario.soline.common.intent;

import android.content.Intent;

/**
 * A video to play: its uri and, when given, its size in pixels.
 */
public class MainVideo {
	public static final class EXTRA {
		public static final String URI = "uri";
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
	}

	public static String getUri(Intent intent) {
		return intent.getStringExtra(EXTRA.URI);
	}

	public static Integer getWidth(Intent intent) {
		return getInteger(intent, EXTRA.WIDTH);
	}

	public static Integer getHeight(Intent intent) {
		return getInteger(intent, EXTRA.HEIGHT);
	}

	private static Integer getInteger(Intent intent, String key) {
		// hasExtra is checked first because getIntExtra alone cannot tell an absent value from a
		// stored 0.
		return intent.hasExtra(key) ? Integer.valueOf(intent.getIntExtra(key, 0)) : null;
	}
}
