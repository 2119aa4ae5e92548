/*
 * Container for the video that can be resized and can enter a full-screen mode. On API 14 and
 * later, fullscreen hides the navigation bar through this view's system UI flags, and a listener
 * copies those flags onto the window's FLAG_FULLSCREEN. On older versions it toggles
 * FLAG_FULLSCREEN on the window directly.
 */
package com.evdario.soline.view.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evdario.soline.utility.UtilityLog;

public class PanelScreen extends FrameLayout {

	// ==============================
	// Window
	// ==============================

	private final Window	_window;

	// ==============================
	// Constructor
	// ==============================

	public PanelScreen(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Requires an Activity context; any other Context fails this cast.
		_window = ((Activity)context).getWindow();

		setOnSystemUiVisibilityChangeListener();
	}

	// ==============================
	// Initialize
	// ==============================

	public void setSize(Integer width, Integer height) {
		ViewGroup.LayoutParams	params;

		// A null argument keeps the current dimension; the layout params must already exist, as
		// they do when the view sits in a parent.
		params = getLayoutParams();

		if (width != null) {
			params.width = width;
		}
		if (height != null) {
			params.height = height;
		}

		setLayoutParams(params);
	}

	public void fullscreen(boolean flag) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			set(this, flag);
		}
		else {
			set(_window, flag);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setOnSystemUiVisibilityChangeListener() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// When the system clears the hide-navigation flag, as on a user touch, the
					// window leaves full screen too; a visibility of 0 gives false here.
					try {
						set(_window, (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
					}
					catch (Exception ex) {
						UtilityLog.error(ex);
					}
				}
			});
		}
	}

	// ==============================
	// Action
	// ==============================

	private static final void set(Window window, boolean flag) {
		if (flag) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static final void set(View view, boolean flag) {
		if (flag) {
			// setSystemUiVisibility replaces all flags, so SYSTEM_UI_FLAG_VISIBLE clears every one
			// of them.
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		else {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	// ==============================
}
