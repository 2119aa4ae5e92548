/*
 * Defines the base for a client of one bound server: as a ServiceConnection it reports connect and
 * disconnect to ProxyManager under the server name given at construction, and subclasses implement
 * the abstract data calls that ProxyManager forwards by server name. Optional capabilities are the
 * nested Add, Auth, Action, Setting and Info interfaces, which a subclass implements when it
 * supports them and which ProxyManager reaches by casting the stored proxy.
 */
package com.evdario.soline.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.evdario.soline.common.packet.PacketDrawable;
import com.evdario.soline.common.packet.PacketEntry;
import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.common.packet.PacketWatch;
import com.evdario.soline.work.event.WorkServer;

public abstract class Proxy implements ServiceConnection {
	/**
	 * Map key for this proxy in ProxyManager, used on both connect and disconnect.
	 */
	private final String _server;

	public Proxy(String server) {
		_server = server;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The base keeps no reference to the IBinder; it only registers itself with ProxyManager.
		ProxyManager.onConnected(_server, this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		ProxyManager.onDisconnected(_server);
	}

	protected Drawable getDrawable(Context context, PacketDrawable pkt)
			throws Exception {
		// Loads a drawable from another installed package by building a context for it;
		// CONTEXT_RESTRICTED creates that context with restricted features, and
		// createPackageContext throws if the package is not installed.
		Context pkgContext = context.createPackageContext(pkt.getPackage(),
				Context.CONTEXT_RESTRICTED);
		return pkgContext.getResources().getDrawable(pkt.getId());
	}

	public abstract int connect(String uri) throws Exception;

	public abstract int disconnect(String uri) throws Exception;

	public abstract int getState(String uri) throws Exception;

	public abstract PacketLine getLine(String uri) throws Exception;

	public abstract PacketEntry getEntry(String uri) throws Exception;

	public abstract PacketEntry getEntryLast(String uri, long sequence)
			throws Exception;

	public abstract PacketEntry getEntryNext(String uri, long sequence)
			throws Exception;

	public abstract PacketEntry getEntryPrev(String uri, long sequence)
			throws Exception;

	public abstract PacketWatch getWatch(String uri, long sequence, long time)
			throws Exception;

	public abstract PacketEntry action(String uri) throws Exception;

	public abstract boolean download(String uri, String path) throws Exception;

	public abstract boolean clear() throws Exception;

	public abstract String getString(int kind) throws Exception;

	public abstract Drawable getDrawable(Context context, int kind)
			throws Exception;

	public abstract Drawable getDrawableUri(Context context, String uri)
			throws Exception;

	public abstract String getError() throws Exception;

	/**
	 * Capability interfaces: ProxyManager casts the stored proxy to one of these, and gets null
	 * when the proxy does not implement it.
	 */
	public interface Add {
		void startAdd(Context context) throws Exception;
	}

	public interface Auth {
		void startAuth(Context context, String uri, WorkServer event)
				throws Exception;
	}

	public interface Action {
		void startAction(Context context, String uri) throws Exception;
	}

	public interface Setting {
		void startSetting(Context context) throws Exception;
	}

	public interface Info {
		void startInfo(Context context) throws Exception;
	}
}
