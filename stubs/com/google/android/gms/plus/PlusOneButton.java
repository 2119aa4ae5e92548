package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * STAND-IN for Google+'s +1 button (a sign-in service, not rebuilt): a plain button labelled
 * "+1" that keeps the url it was set up for and calls nothing.
 */
public class PlusOneButton extends Button {
	private String _url;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
	}

	public void initialize(String url, int requestCode) {
		// requestCode is dropped; the Google+ button uses it to start the +1 activity.
		_url = url;
	}
}
