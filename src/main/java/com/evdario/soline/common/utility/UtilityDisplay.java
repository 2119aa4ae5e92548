/*
 * Converts between pixels and dp and reports the display's size and orientation. Both conversions
 * share one private density lookup that runs on every call rather than being cached, so each call
 * sees the current value.
 */
package com.evdario.soline.common.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * Display size, density and orientation. Only getRealSize needs a Context; the others read the
 * system resources, which follow the device's density and current configuration.
 */
public class UtilityDisplay {

	/**
	 * The whole display in pixels, system bars included, in the current orientation. Before API 17
	 * the display has no real size, so the size the window manager reports is used.
	 */
	@SuppressWarnings("deprecation")
	public static final Point getRealSize(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point rtn = new Point();

		// JELLY_BEAN_MR1 is API 17, the first level with Display.getRealSize.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(rtn);
		} else {
			rtn.set(display.getWidth(), display.getHeight());
		}

		return rtn;
	}

	/**
	 * Pixels to density-independent pixels, rounded. For example, 720 at density 2 gives 360.
	 */
	public static final int dp(int px) {
		// The int is divided by a float density, so nothing is truncated before rounding; 1 px at
		// density 3 gives round(0.33), which is 0.
		return Math.round(px / getDensity());
	}

	/**
	 * Density-independent pixels to pixels, rounded. For example, 48 at density 1.5 gives 72.
	 */
	public static final int pixel(int dp) {
		// Small dp values can also round to 0: 0.3 dp is not possible, but 1 dp at density 0.75
		// gives round(0.75), which is 1.
		return Math.round(dp * getDensity());
	}

	/**
	 * The current Configuration.ORIENTATION_* value.
	 */
	public static final int getOrientation() {
		return Resources.getSystem().getConfiguration().orientation;
	}

	private static final float getDensity() {
		return Resources.getSystem().getDisplayMetrics().density;
	}
}
