package com.google.android.gms.ads;

/**
 * STAND-IN for Google Mobile Ads (an ad service, not rebuilt): an ad view's load results.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
