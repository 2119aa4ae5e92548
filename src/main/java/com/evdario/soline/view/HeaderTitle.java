/*
 * Header that shows the selected line's server icon, title and optional subtitle. With no line
 * selected it falls back to a generic icon and the app name. setView rebuilds all of this when the
 * view attaches, when header data changes, and when the line setting changes; if the setting then
 * reports no line, the rebuild is posted DELAY ms later instead. A click raises the main menu
 * event. A long click opens the header popup a third of the way down the view, unless the app is
 * busy.
 */
package com.evdario.soline.view;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.text.TextUri;
import com.evdario.soline.data.DataTemp;
import com.evdario.soline.data.resolver.DataResolver;
import com.evdario.soline.data.resolver.DataResolverTempHeader;
import com.evdario.soline.data.resolver.DataResolverTempLine;
import com.evdario.soline.msg.event.EventMain;
import com.evdario.soline.setting.Setting;
import com.evdario.soline.setting.SettingLine;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.win.popup.PopupHeader;

public class HeaderTitle extends FrameLayout implements Setting.OnNotifyListener, View.OnClickListener, View.OnLongClickListener {

	private View _view_icon_1;
	private IconServer _view_icon_2;
	private TextView _view_title;
	private TextView _view_text;

	/**
	 * The observer's Handler binds data-change callbacks to the thread that constructs the view.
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

	/**
	 * Posted through postDelayed, so it runs on the UI thread after the delay.
	 */
	private final Runnable onSetView = new Runnable() {
		@Override
		public void run() {
			try {
				setView();
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	};

	/**
	 * Delay in milliseconds for the deferred refresh.
	 */
	private static final long DELAY = 100;

	public HeaderTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.header_title, this);

		_view_icon_1 = findViewById(R.id.icon_1);
		_view_icon_2 = (IconServer)findViewById(R.id.icon_2);
		_view_title = (TextView)findViewById(R.id.title);
		_view_text = (TextView)findViewById(R.id.text);

		setOnClickListener(this);
		setOnLongClickListener(this);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			setView();
			Setting.register(this);
			DataResolver.register(DataTemp.Header.URI, true, onData);
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			Setting.unregister(this);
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
				String uri = SettingLine.getValue();
				if (uri != SettingLine.NOVALUE) {
					setView();
				} else {
					// With no line selected, the refresh is deferred by DELAY ms instead of
					// running at once.
					postDelayed(onSetView, DELAY);
				}
			}
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	@Override
	public void onClick(View view) {
		try {
			EventMain.event(EventMain.VALUE.MENU);
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		boolean rtn = false;
		try {
			try {
				if (Busy.isBusy()) throw new App.SkipException();

				// x stays 0, so the horizontal position comes only from CENTER_HORIZONTAL.
				int x = 0;
				int y = 0;
				Rect rect = new Rect();
				view.getGlobalVisibleRect(rect);
				// Example: a visible rect with top 60 and height 90 gives y = 60 + 30 = 90.
				y = rect.top + (rect.height() / 3);

				// Whether the popup was shown becomes the long-click result; true consumes the
				// event.
				rtn = new PopupHeader(getContext(), null).show(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);

			} catch (App.SkipException e) {
				// NOP
			}
		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return rtn;
	}

	private void setView() {
		String uri = SettingLine.getValue();
		DataTemp.Header.Record data = null;
		String server = null;
		if (uri != SettingLine.NOVALUE) {
			long line = DataResolverTempLine.getId(uri);
			data =  DataResolverTempHeader.get(line);
			server = TextUri.getScheme(uri);
		}

		// icon_1 is the generic placeholder; icon_2 replaces it only when the URI yields a scheme.
		_view_icon_1.setVisibility(VISIBLE);
		_view_icon_2.setVisibility(INVISIBLE);
		if (server != null) {
			_view_icon_1.setVisibility(INVISIBLE);
			_view_icon_2.setVisibility(VISIBLE);
			_view_icon_2.set(server);
		}

		// The title defaults to the app name and is overwritten only when a header record exists.
		_view_title.setText(R.string.app_name);
		if (data != null) {
			_view_title.setText(data.title);
		}

		// The subtitle is collapsed with GONE, not INVISIBLE, unless the record has non-empty
		// text.
		_view_text.setText(null);
		_view_text.setVisibility(GONE);
		if (data != null && !TextUtils.isEmpty(data.text)) {
			_view_text.setText(data.text);
			_view_text.setVisibility(VISIBLE);
		}
	}

}
