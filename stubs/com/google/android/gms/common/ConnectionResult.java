package com.google.android.gms.common;

/**
 * STAND-IN for Google Play services (a sign-in service, not rebuilt): availability answers.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private ConnectionResult() {
	}
}
