/*
 * Provides a dialog click listener that moves the focus to the view it was built with, whichever
 * button was clicked.
 */
package com.evdario.soline.common.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * Listeners that move the focus.
 */
public class Focus {

	/**
	 * Gives the focus back to a view when a dialog button is clicked.
	 */
	public static class Click implements DialogInterface.OnClickListener {
		private final View _view;

		public Click(View view) {
			_view = view;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog and which arguments are ignored.
			_view.requestFocus();
		}
	}
}
