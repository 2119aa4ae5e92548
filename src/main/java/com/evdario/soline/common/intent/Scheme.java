/*
 * Wraps an action string in an Intent; callers such as PlugAction and PlugAuth add the extras.
 */
package com.evdario.soline.common.intent;

import android.content.Intent;

/**
 * Starts a screen by its action: a plug-in's "<package>.scheme.<Name>" or the app's own
 * "com.evdario.soline.scheme.<Name>".
 */
public class Scheme {
	public static Intent build(String action) {
		return new Intent(action);
	}
}
