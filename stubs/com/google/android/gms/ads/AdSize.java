package com.google.android.gms.ads;

/**
 * STAND-IN for Google Mobile Ads (an ad service, not rebuilt): the banner sizes the app picks, in dp.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	/** Full width, height by screen. */
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int _width;
	private final int _height;

	public AdSize(int width, int height) {
		_width = width;
		_height = height;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}
}
