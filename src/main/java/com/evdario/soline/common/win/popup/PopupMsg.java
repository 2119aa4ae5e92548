/*
 * Builds a short text Toast from a string id and, where the Toast still has a view of its own,
 * places the icon left of its message before showing it.
 */
package com.evdario.soline.common.win.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evdario.soline.R;

/**
 * A short message shown as a Toast, so it stays on screen after the activity that raised it has
 * finished.
 */
public class PopupMsg {

	/**
	 * Icons for notify, as drawable ids.
	 */
	public static final class ICON {
		public static final int INFO = R.drawable.common_popup_ic_info;
		public static final int ERROR = R.drawable.common_popup_ic_error;
	}

	/**
	 * Shows the message string for a short time, with the icon left of the text. Since API 30 a
	 * text Toast is drawn by the system and has no view of its own, so there the icon is left
	 * out.
	 */
	public static final void notify(Context context, int message, int icon) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		View view = toast.getView();

		if (view != null) {
			// android.R.id.message is the TextView in the platform's default toast layout.
			TextView text = (TextView) view.findViewById(android.R.id.message);

			// Intrinsic bounds size the icon by its own dimensions, and an icon of 0 puts no
			// drawable there.
			text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		}

		toast.show();
	}
}
