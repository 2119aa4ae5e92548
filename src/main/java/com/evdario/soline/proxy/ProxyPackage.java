/*
 * Maps service action names to the package that hosts each service, used to give the bind intent
 * an explicit package.
 */
package com.evdario.soline.proxy;

import java.util.HashMap;

public class ProxyPackage {
	private static final HashMap<String, String> _map;
	static {
		_map = new HashMap<String, String>();
		_map.put("com.evdario.soline.twitter.Server", "com.evdario.soline.twitter");
		_map.put("com.evdario.soline.tumblr.Server", "com.evdario.soline.tumblr");
		_map.put("com.evdario.soline.instagram.Server", "com.evdario.soline.instagram");
		_map.put("com.evdario.soline.reddit.Server", "com.evdario.soline.reddit");
		_map.put("com.evdario.soline.feedly.Server", "com.evdario.soline.feedly");
		_map.put("com.evdario.soline.scloud.Server", "com.evdario.soline.scloud");
		_map.put("com.evdario.soline.youtube.Server", "com.evdario.soline.youtube");
	}

	/**
	 * Package names come out in HashMap order, which is unspecified.
	 */
	public static final String[] getList() {
		return _map.values().toArray(new String[_map.size()]);
	}

	/**
	 * The local server has no entry, so this returns null for it and ProxyManager falls back to
	 * the app's own package.
	 */
	public static final String get(String server) {
		return _map.get(server);
	}
}
