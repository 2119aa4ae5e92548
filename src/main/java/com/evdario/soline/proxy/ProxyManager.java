/*
 * Binds to each known server service at startup, keeps a proxy for each connected one, and
 * forwards every data or UI call by server name to the matching proxy. init creates one Proxy per
 * entry in _clazz and counts successful bindService calls; onConnected and onDisconnected, called
 * from Proxy, maintain _proxy, announce through NotifyProxy once all counted bindings are
 * connected, and drive ProxyMonitor's shutdown timer. Every public method is synchronized on the
 * class, so proxy calls are serialized. init must run first, or _bind stays 0 and isBind is true
 * with nothing connected.
 */
package com.evdario.soline.proxy;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.evdario.soline.common.packet.PacketEntry;
import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.common.packet.PacketWatch;
import com.evdario.soline.msg.notify.NotifyProxy;
import com.evdario.soline.proxy.impl.ProxyFeedly;
import com.evdario.soline.proxy.impl.ProxyInstagram;
import com.evdario.soline.proxy.impl.ProxyLocal;
import com.evdario.soline.proxy.impl.ProxyReddit;
import com.evdario.soline.proxy.impl.ProxySCloud;
import com.evdario.soline.proxy.impl.ProxyTumblr;
import com.evdario.soline.proxy.impl.ProxyTwitter;
import com.evdario.soline.proxy.impl.ProxyYouTube;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.work.event.WorkServer;

import java.util.ArrayList;
import java.util.HashMap;

public class ProxyManager {
	/**
	 * Ordered table of service action name and proxy class; init binds and getServer lists in this
	 * order.
	 */
	private static final ArrayList<Pair<String, Class<?>>> _clazz = new ArrayList<Pair<String, Class<?>>>();
	static {
		_clazz.add(new Pair<String, Class<?>>("com.evdario.soline.server.local.Server",
				ProxyLocal.class));
		_clazz.add(new Pair<String, Class<?>>("com.evdario.soline.twitter.Server",
				ProxyTwitter.class));
		_clazz.add(new Pair<String, Class<?>>("com.evdario.soline.tumblr.Server",
				ProxyTumblr.class));
		_clazz.add(new Pair<String, Class<?>>("com.evdario.soline.instagram.Server",
				ProxyInstagram.class));
		_clazz.add(new Pair<String, Class<?>>("com.evdario.soline.reddit.Server",
				ProxyReddit.class));
		_clazz.add(new Pair<String, Class<?>>("com.evdario.soline.feedly.Server",
				ProxyFeedly.class));
		_clazz.add(new Pair<String, Class<?>>("com.evdario.soline.scloud.Server",
				ProxySCloud.class));
		_clazz.add(new Pair<String, Class<?>>("com.evdario.soline.youtube.Server",
				ProxyYouTube.class));
	}

	/**
	 * Connected proxies by server name; filled only in onConnected, so an entry means that service
	 * is currently connected.
	 */
	private static final HashMap<String, Proxy> _proxy = new HashMap<String, Proxy>();
	/**
	 * Count of bindService calls that returned true; it is never decremented, so after a
	 * disconnect isBind stays false until that server connects again.
	 */
	private static int _bind = 0;

	public static final synchronized void init(Application context) {
		for (Pair<String, Class<?>> pair : _clazz) {
			String server = pair.first;
			Class<?> clazz = pair.second;
			try {
				// Each proxy class needs an accessible no-argument constructor; if creation or
				// binding throws, the error is logged and that server is skipped without being
				// counted.
				Proxy proxy = (Proxy) clazz.newInstance();

				// BIND_AUTO_CREATE starts the service if needed. Only a true return is counted. The
				// intent names its package: Android 5 and later refuse an action-only one.
				String pkg = ProxyPackage.get(server);
				if (context.bindService(new Intent(server).setPackage(pkg != null ? pkg : context.getPackageName()), proxy,
						Context.BIND_AUTO_CREATE))
					_bind++;
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	}

	protected static final synchronized void onConnected(String server,
			Proxy proxy) {
		try {
			_proxy.put(server, proxy);

			// If init counted 8 bindings, the eighth onConnected makes the size 8 and 8 >= 8,
			// which posts the bind notice and cancels the shutdown timer; a later reconnect
			// repeats both, and a repeated connect for the same server replaces the entry without
			// raising the size.
			if (_proxy.size() >= _bind) {
				NotifyProxy.bind();
				ProxyMonitor.set(false);
			}
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	protected static final synchronized void onDisconnected(String server) {
		try {
			_proxy.remove(server);

			// Any lost connection arms ProxyMonitor's timeout, which ends the process if the app
			// is not busy when it fires.
			ProxyMonitor.set(true);
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	public static final synchronized boolean isBind() {
		return _proxy.size() >= _bind;
	}

	/**
	 * Lists every known server, connected or not, in a new list the caller may change.
	 */
	public static final synchronized ArrayList<String> getServer() {
		ArrayList<String> server = new ArrayList<String>();

		for (Pair<String, Class<?>> pair : _clazz)
			server.add(pair.first);
		return server;
	}

	/**
	 * isActive, isStart and isLocal all rest on get, which returns null both when the server is
	 * not connected and when its proxy is not of the asked type.
	 */
	public static final synchronized boolean isActive(String server) {
		return null != get(server, Proxy.class);
	}

	public static final synchronized <T> boolean isStart(String server,
			Class<T> clazz) {
		return null != get(server, clazz);
	}

	public static final synchronized boolean isLocal(String server) {
		return null != get(server, ProxyLocal.class);
	}

	public static final synchronized int connect(String server, String uri)
			throws Exception {
		// An unconnected server gives a null proxy here, so the call throws a NullPointerException
		// to the caller; the proxy call also runs while holding the class lock, so a slow server
		// holds up every other ProxyManager call.
		Proxy proxy = get(server, Proxy.class);

		return proxy.connect(uri);
	}

	public static final synchronized int disconnect(String server, String uri)
			throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.disconnect(uri);
	}

	public static final synchronized int getState(String server, String uri)
			throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.getState(uri);
	}

	public static final synchronized PacketLine getLine(String server,
			String uri) throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.getLine(uri);
	}

	public static final synchronized PacketEntry getEntry(String server,
			String uri) throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.getEntry(uri);
	}

	public static final synchronized PacketEntry getEntryLast(String server,
			String uri, long sequence) throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.getEntryLast(uri, sequence);
	}

	public static final synchronized PacketEntry getEntryNext(String server,
			String uri, long sequence) throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.getEntryNext(uri, sequence);
	}

	public static final synchronized PacketEntry getEntryPrev(String server,
			String uri, long sequence) throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.getEntryPrev(uri, sequence);
	}

	public static final synchronized PacketWatch getWatch(String server,
			String uri, long sequence, long time) throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.getWatch(uri, sequence, time);
	}

	public static final synchronized PacketEntry action(String server,
			String uri) throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.action(uri);
	}

	public static final synchronized boolean download(String server,
			String uri, String path) throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.download(uri, path);
	}

	public static final synchronized boolean clear(String server)
			throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.clear();
	}

	public static final synchronized String getString(String server, int kind)
			throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.getString(kind);
	}

	public static final synchronized Drawable getDrawable(String server,
			Context context, int kind) throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.getDrawable(context, kind);
	}

	public static final synchronized Drawable getDrawableUri(String server,
			Context context, String uri) throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.getDrawableUri(context, uri);
	}

	public static final synchronized String getError(String server)
			throws Exception {
		Proxy proxy = get(server, Proxy.class);

		return proxy.getError();
	}

	public static final synchronized void startAdd(String server,
			Context context) throws Exception {
		// get returns null when the proxy does not implement Proxy.Add, so a server without this
		// capability throws here too; isStart(server, Proxy.Add.class) tests for it first.
		Proxy.Add proxy = get(server, Proxy.Add.class);

		proxy.startAdd(context);
	}

	public static final synchronized void startAuth(String server,
			Context context, String uri, WorkServer event) throws Exception {
		Proxy.Auth proxy = get(server, Proxy.Auth.class);

		proxy.startAuth(context, uri, event);
	}

	public static final synchronized void startAction(String server,
			Context context, String uri) throws Exception {
		Proxy.Action proxy = get(server, Proxy.Action.class);

		proxy.startAction(context, uri);
	}

	public static final synchronized void startSetting(String server,
			Context context) throws Exception {
		Proxy.Setting proxy = get(server, Proxy.Setting.class);

		proxy.startSetting(context);
	}

	public static final synchronized void startInfo(String server,
			Context context) throws Exception {
		Proxy.Info proxy = get(server, Proxy.Info.class);

		proxy.startInfo(context);
	}

	/**
	 * Returns the proxy for server cast to clazz, or null when the server is absent; clazz.cast
	 * throws ClassCastException for a proxy of another type, which the empty catch also turns into
	 * null.
	 */
	private static final <T> T get(String server, Class<T> clazz) {
		T proxy = null;
		try {
			if (_proxy.containsKey(server))
				proxy = clazz.cast(_proxy.get(server));
		} catch (Exception e) {
		}
		return proxy;
	}
}
