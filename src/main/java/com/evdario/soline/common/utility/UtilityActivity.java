/*
 * Hides the soft keyboard through the input method service; the view only supplies the context and
 * the window token, so any view in that window will do.
 */
package com.evdario.soline.common.utility;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers for the window an activity or dialog shows.
 */
public class UtilityActivity {

	/**
	 * Hides the soft keyboard shown for the window that holds view.
	 */
	public static final void hideSoftInput(View view) {
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
