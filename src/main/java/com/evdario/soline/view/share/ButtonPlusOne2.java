/*
 * Works like ButtonPlusOne1 but takes its URL from the caller and uses a lighter check. setUrl
 * stores the link, setView binds the button to it, and isActive only requires Google Play
 * services.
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

public class ButtonPlusOne2 extends FrameLayout {

	// ==============================
	// Operation
	// ==============================

	private static final int REQUEST = 0;

	private final PlusOneButton	_view;
	/**
	 * Not final: it starts null and holds whatever setUrl last stored.
	 */
	private String				_url;

	// ==============================
	// Constructor
	// ==============================

	public ButtonPlusOne2(Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(context, R.layout.button_plusone_2, this);
		_view = (PlusOneButton)findViewById(android.R.id.button1);
	}

	// ==============================
	// Initialize
	// ==============================

	public void setUrl(String url) {
		_url = url;
	}

	// ==============================
	// View
	// ==============================

	public void setView() {
		// Passes the current _url, so setUrl has to be called first; a later setUrl takes effect
		// only when setView runs again.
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

		return rtn;
	}

	// ==============================
}
