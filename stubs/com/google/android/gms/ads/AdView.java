package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * STAND-IN for Google Mobile Ads' banner view (an ad service, not rebuilt). It reaches no ad
 * server, so every load ends as a network error, as a real banner without network does.
 */
public class AdView extends View {
	private AdListener _listener;
	private String _unit;
	private AdSize _size;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		_listener = listener;
	}

	public void setAdUnitId(String unit) {
		_unit = unit;
	}

	public void setAdSize(AdSize size) {
		_size = size;
	}

	/**
	 * Unit and size go unchecked; the real AdView throws if either is unset.
	 */
	public void loadAd(AdRequest request) {
		post(new Runnable() {
			@Override
			public void run() {
				if (_listener != null)
					_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		_listener = null;
	}
}
