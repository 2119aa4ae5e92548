/*
 * Info icon for one server. set loads the server's drawable, or an unknown-icon fallback when
 * there is none, and makes the icon clickable only when that server's proxy can start an info
 * screen. A click then starts that screen, and any failure shows an error dialog instead.
 */
package com.evdario.soline.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evdario.soline.R;
import com.evdario.soline.common.win.dialog.DialogMsg;
import com.evdario.soline.proxy.Proxy;
import com.evdario.soline.proxy.ProxyManager;

public class IconInfoServer extends IconInfo implements View.OnClickListener {
	
	private String _server;

	public IconInfoServer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onClick(View view) {
		try {
			ProxyManager.startInfo(_server, getContext());
		} catch (Exception e) {
			DialogMsg.notify(getContext(), R.string.icon_info_err_1, DialogMsg.ICON.ERROR, null);
		}
	}
	
	public void set(String server) throws Exception {
		Context context = getContext();
		// Variant 0 of the server's drawable.
		Drawable icon = ProxyManager.getDrawable(server, context, 0);
		
		if (icon != null) {
			setIcon(icon);
		} else {
			setIcon(R.drawable.icon_unknown_1);
		}
		
		boolean click = ProxyManager.isStart(server, Proxy.Info.class);
		// Passing null goes through IconInfo.setOnClickListener, which also turns off clickable
		// and focusable.
		setOnClickListener(click ? this : null);
		
		// Stored last, so if getDrawable or isStart throws, the exception reaches the caller and
		// _server keeps its old value.
		_server = server;
	}
}
