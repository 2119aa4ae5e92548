/*
 * Header button that offers the selected line's action when its header record allows one. setView
 * turns the selected line's URI setting into a header record and a server scheme. It shows the
 * icon only if UtilityFlag.is(flag, 1) holds for the record, the server's proxy supports actions,
 * and the proxy supplies an icon. Attaching to the window refreshes the view and subscribes to
 * setting, busy and header-data notifications; detaching unsubscribes from all three. A click
 * starts the action with the URI and server kept by the last setView, and is ignored while busy.
 */
package com.evdario.soline.view;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.text.TextUri;
import com.evdario.soline.common.utility.UtilityFlag;
import com.evdario.soline.data.DataTemp;
import com.evdario.soline.data.resolver.DataResolver;
import com.evdario.soline.data.resolver.DataResolverTempHeader;
import com.evdario.soline.data.resolver.DataResolverTempLine;
import com.evdario.soline.msg.notify.NotifyBusy;
import com.evdario.soline.proxy.Proxy;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.setting.Setting;
import com.evdario.soline.setting.SettingLine;
import com.evdario.soline.utility.UtilityLog;

public class HeaderAction extends FrameLayout implements Setting.OnNotifyListener, NotifyBusy.OnNotifyListener, View.OnClickListener {

	private View _view_button;
	private ImageView _view_icon;

	private String _server;
	private String _uri;

	/**
	 * The Handler is created on the constructing thread, so data-change callbacks rebuild the view
	 * on that thread.
	 */
	private final ContentObserver onData = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			try {
				setView();
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	};

	public HeaderAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.header_action, this);

		_view_button = findViewById(R.id.button);
		_view_icon = (ImageView)findViewById(R.id.icon);

		_view_button.setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// The view is refreshed before subscribing, so it is already current when the first
			// notification arrives.
			setView();
			Setting.register(this);
			NotifyBusy.register(this);
			DataResolver.register(DataTemp.Header.URI, true, onData);
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			Setting.unregister(this);
			NotifyBusy.unregister(this);
			DataResolver.unregister(onData);
		} catch (Exception e) {
			UtilityLog.error(e);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onSettingChanged(String key) {
		try {
			if (key == "line") {
				setView();
			}
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	@Override
	public void onBusy(boolean flag) {
		// Busy hides the whole widget, and idle shows it again.
		int visibility = flag ? GONE : VISIBLE;
		try {
			setVisibility(visibility);
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	@Override
	public void onClick(View view) {
		try {
			try {
				// SkipException only ends the inner try without logging; any other failure is
				// logged by the outer catch.
				if (Busy.isBusy()) throw new App.SkipException();

				ProxyManager.startAction(_server, getContext(), _uri);

			} catch (App.SkipException e) {
				//NOP
			}
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	private void setView() throws Exception {
		String uri = SettingLine.getValue();
		DataTemp.Header.Record data = null;
		String server = null;
		if (uri != SettingLine.NOVALUE) {
			long line = DataResolverTempLine.getId(uri);
			data = DataResolverTempHeader.get(line);
			server = TextUri.getScheme(uri);
		}

		// Everything is first reset to hidden and cleared, so a line without a usable action never
		// keeps a previous icon or click target.
		_view_button.setVisibility(GONE);
		_view_icon.setImageDrawable(null);
		_uri = null;
		_server = null;

		if (data != null && UtilityFlag.is(data.flag, 1) && ProxyManager.isStart(server, Proxy.Action.class)) {
			Drawable icon = ProxyManager.getDrawableUri(server, getContext(), uri);
			// A null icon also keeps the button hidden and leaves _uri and _server null, so clicks
			// then pass nulls to ProxyManager.
			if (icon != null) {
				_view_button.setVisibility(VISIBLE);
				_view_icon.setImageDrawable(icon);
				_uri = uri;
				_server = server;
			}
		}
	}
}
