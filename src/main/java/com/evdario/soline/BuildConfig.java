package com.evdario.soline;

/** @hide. */
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
