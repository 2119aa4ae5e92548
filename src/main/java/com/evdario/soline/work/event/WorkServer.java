/*
 * Base for tasks that reach a line's server through the proxy. It holds the current URI and a
 * server key taken from the URI's scheme, opens connections, and prefers the proxy's own error
 * text over a resource message. The URI must be set before connect or getServer is called, because
 * both read the stored server.
 */
package com.evdario.soline.work.event;

import android.content.Context;
import android.text.TextUtils;

import com.evdario.soline.common.text.TextUri;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.work.WorkEvent;

public abstract class WorkServer extends WorkEvent
{
	private String _uri;
	private String _server;
	private boolean _auth;

	public WorkServer() {
	}

	public WorkServer(String uri) {
		_uri = uri;
		_server = TextUri.getScheme(uri);
	}

	public void setUri(String uri) {
		_uri = uri;
		_server = TextUri.getScheme(uri);
	}

	public String getUri() {
		return _uri;
	}

	public String getServer() {
		return _server;
	}

	public boolean isAuth() {
		return _auth;
	}

	/**
	 * Clears the auth flag and error first. Proxy state 1 sets isAuth and returns false, state 2
	 * returns true, and any other state returns false.
	 */
	protected boolean connect() throws Exception
	{
		boolean rtn = false;

		_auth = false;
		clearError();

		int state = ProxyManager.connect(_server, _uri);
		switch (state) {
		case 1:
			_auth = true;
			break;
		case 2:
			rtn = true;
			break;
		}

		return rtn;
	}

	@Override
	protected void setError(String message)
	{
		// A failing proxy lookup is ignored so that the fallback message is still recorded.
		String text = null;
		try {
			text = ProxyManager.getError(_server);
		}

		catch (Exception e) {
			;
		}

		// For example, a null or empty proxy text falls back to the given message.
		if (!TextUtils.isEmpty(text)) {
			super.setError(text);
		}
		else {
			super.setError(message);
		}
	}

	@Override
	protected void setError(Context context, int message)
	{
		// Same precedence as the string overload; a lookup failure leaves text null and the
		// resource message is used.
		String text = null;
		try {
			text = ProxyManager.getError(_server);
		}

		catch (Exception e) {
			;
		}

		if (!TextUtils.isEmpty(text)) {
			super.setError(text);
		}
		else {
			super.setError(context, message);
		}
	}
}
