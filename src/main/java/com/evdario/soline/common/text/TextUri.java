/*
 * Reads the scheme of a line uri through Android's Uri parser, which takes the text before the
 * colon.
 */
package com.evdario.soline.common.text;

import android.net.Uri;

/**
 * Line uris are "<server bind action>:<name>".
 */
public class TextUri {
	/**
	 * The scheme as written, case kept, so it names the server; null when there is none.
	 */
	public static String getScheme(String uri) {
		return Uri.parse(uri).getScheme();
	}
}
