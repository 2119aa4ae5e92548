package com.google.android.gms.common;

import android.content.Context;

/**
 * STAND-IN for Google Play services (a sign-in service, not rebuilt). Play services are not on
 * this machine, so they are reported missing.
 */
public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
