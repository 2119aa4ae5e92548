package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for Google Mobile Ads (an ad service, not rebuilt): an ad request.
 */
public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
	/** The answer when no ad server can be reached. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	public static final class Builder {
		private final List<String> _devices = new ArrayList<String>();

		public Builder addTestDevice(String device) {
			_devices.add(device);
			return this;
		}

		/**
		 * Added test devices are dropped; the real request keeps them.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
