/*
 * Writes error text or a throwable's message and stack trace to the Android log under one fixed
 * tag, and swallows any exception the logging call itself raises.
 */
package com.evdario.soline.utility;

import android.util.Log;

public class UtilityLog {

	private static final String TAG = "com.evdario.soline";

	public static final void error(String s) {
		try {
			Log.e(TAG, s);
		} catch (Exception e) {
			//NOP
		}
	}

	public static final void error(Throwable e) {
		try {
			Log.e(TAG, e.getMessage(), e);
		} catch (Exception e2) {
			//NOP
		}
	}
}
