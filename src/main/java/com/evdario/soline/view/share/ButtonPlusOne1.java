/*
 * Wraps a Plus One button inflated from a layout and points it at a market link for this app.
 * isActive decides whether the button may be shown: it needs Google Play services and a positive
 * Package.getInstalled() value. setView must run after construction to bind the button.
 */
package com.evdario.soline.view.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusOneButton;
import com.evdario.soline.R;

public class ButtonPlusOne1 extends FrameLayout {

	// ==============================
	// Operation
	// ==============================

	private static final int REQUEST = 0;

	private final PlusOneButton	_view;
	private final String		_url;

	// ==============================
	// Constructor
	// ==============================

	public ButtonPlusOne1(Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(context, R.layout.button_plusone_1, this);
		// The cast fails if the view with id button1 in the inflated layout is not a
		// PlusOneButton.
		_view = (PlusOneButton)findViewById(android.R.id.button1);

		// The market string resource is formatted with this app's package name as its argument, so
		// the link is fixed once per instance.
		_url = context.getString(R.string.market, context.getPackageName());
	}

	// ==============================
	// View
	// ==============================

	public void setView() {
		_view.initialize(_url, REQUEST);
	}

	// ==============================
	// Action
	// ==============================

	public static final boolean isActive(Context context) {
		boolean		rtn;

		rtn = true;
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
			rtn = false;
		}
		if (com.evdario.soline.Package.getInstalled() <= 0) {
			rtn = false;
		}

		return rtn;
	}

	// ==============================
}
