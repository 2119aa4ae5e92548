package com.evdario.soline.stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.evdario.soline.common.aidl.IServerFeedly;
import com.evdario.soline.common.aidl.IServerInstagram;
import com.evdario.soline.common.aidl.IServerReddit;
import com.evdario.soline.common.aidl.IServerSCloud;
import com.evdario.soline.common.aidl.IServerTumblr;
import com.evdario.soline.common.aidl.IServerTwitter;
import com.evdario.soline.common.aidl.IServerYouTube;
import com.evdario.soline.common.packet.PacketDrawable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the seven plug-in apps (Twitter, Tumblr, Instagram, Reddit, Feedly, SoundCloud,
 * YouTube servers), which are other apps that this machine does not have. One instance serves one
 * plug-in's bind action; every answer is computed from the feed files in the folder that the
 * system property "soline.feeds" names.
 *
 * A line uri is "<bind action>:<name>"; its feed is the file "<line uri>.json":
 * {"line": PacketLine, "login": boolean, "entries": [PacketEntryItem, ...],
 *  "actions": {"<entry uri>": PacketEntry}}.
 * Image uris are file: uris of local files.
 */
public class PluginServer implements IServerTwitter, IServerTumblr, IServerInstagram, IServerReddit,
		IServerFeedly, IServerSCloud, IServerYouTube {
	private final String _action;
	/**
	 * In one process, IServer<Name>.Stub.asInterface takes this object from the binder directly.
	 */
	private final Binder _binder = new Binder() {
		@Override
		public IInterface queryLocalInterface(String descriptor) {
			return PluginServer.this;
		}
	};
	private String _error;

	/**
	 * action: the plug-in's bind action, such as "com.evdario.soline.twitter.Server".
	 */
	public PluginServer(String action) {
		_action = action;
	}

	@Override
	public IBinder asBinder() {
		return _binder;
	}

	private static File getFolder() {
		return new File(System.getProperty("soline.feeds", "feeds"));
	}

	/**
	 * The feed of a line uri, or the feed whose actions hold an entry uri.
	 */
	private JSONObject read(String uri) throws Exception {
		if (uri == null || !uri.startsWith(_action + ":"))
			throw new IllegalArgumentException("not a uri of " + _action + ": " + uri);
		File file = new File(getFolder(), uri + ".json");
		if (file.exists())
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		File[] files = getFolder().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (name.startsWith(_action + ":") && name.endsWith(".json") && !name.equals(uri + ".json")) {
				JSONObject feed = read(name.substring(0, name.length() - 5));
				JSONObject actions = feed.optJSONObject("actions");
				if (actions != null && actions.has(uri))
					return feed;
			}
		}
		throw new IllegalArgumentException("no feed holds " + uri);
	}

	/**
	 * The entries whose sequence is above (newer) or below (older) the given one; all when
	 * sequence is null.
	 */
	private JSONArray select(JSONObject feed, Long sequence, boolean newer) {
		JSONArray all = feed.optJSONArray("entries");
		JSONArray rtn = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject item = all.optJSONObject(i);
			long value = item.optLong("sequence");
			if (sequence == null || (newer ? value > sequence : value < sequence))
				rtn.put(item);
		}
		return rtn;
	}

	private String entry(String uri, Long sequence, boolean newer, int flag) {
		try {
			_error = null;
			JSONObject rtn = new JSONObject();
			rtn.put("flag", flag);
			rtn.put("list", select(read(uri), sequence, newer));
			return rtn.toString();
		} catch (Exception e) {
			_error = e.toString();
			return null;
		}
	}

	@Override
	public int connect(String uri) {
		return getState(uri);
	}

	@Override
	public int disconnect(String uri) {
		return 0;
	}

	/**
	 * 1 while the feed needs a login, else 2; 0 when it cannot be read.
	 */
	@Override
	public int getState(String uri) {
		try {
			_error = null;
			return read(uri).optBoolean("login") ? 1 : 2;
		} catch (Exception e) {
			_error = e.toString();
			return 0;
		}
	}

	@Override
	public String getLine(String uri) {
		try {
			_error = null;
			return read(uri).getJSONObject("line").toString();
		} catch (Exception e) {
			_error = e.toString();
			return null;
		}
	}

	@Override
	public String getEntry(String uri) {
		return entry(uri, null, true, 0);
	}

	/**
	 * Newer entries are marked latest (flag 4).
	 */
	@Override
	public String getEntryLast(String uri, long sequence) {
		return entry(uri, sequence, true, 4);
	}

	@Override
	public String getEntryNext(String uri, long sequence) {
		return entry(uri, sequence, true, 4);
	}

	@Override
	public String getEntryPrev(String uri, long sequence) {
		return entry(uri, sequence, false, 0);
	}

	/**
	 * The news count: entries newer than the sequence last read.
	 */
	@Override
	public String getWatch(String uri, long sequence, long time) {
		try {
			_error = null;
			JSONObject rtn = new JSONObject();
			rtn.put("news", select(read(uri), sequence, true).length());
			return rtn.toString();
		} catch (Exception e) {
			_error = e.toString();
			return null;
		}
	}

	/**
	 * The answer that the feed holding this entry gives for it.
	 */
	@Override
	public String action(String uri) {
		try {
			_error = null;
			return read(uri).getJSONObject("actions").getJSONObject(uri).toString();
		} catch (Exception e) {
			_error = e.toString();
			return null;
		}
	}

	/**
	 * Copies the local file that a file: uri names.
	 */
	@Override
	public boolean download(String uri, String path) {
		try (InputStream in = new FileInputStream(new File(java.net.URI.create(uri)));
				OutputStream out = new FileOutputStream(path)) {
			_error = null;
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return true;
		} catch (Exception e) {
			_error = e.toString();
			return false;
		}
	}

	@Override
	public boolean clear() {
		return true;
	}

	/**
	 * Kind 0: the plug-in's name, from its bind action ("twitter" for
	 * "com.evdario.soline.twitter.Server").
	 */
	@Override
	public String getString(int kind) {
		String[] parts = _action.split("\\.");
		return (kind == 0) ? parts[parts.length - 2] : null;
	}

	/**
	 * A framework icon, which the host resolves in any package's resources.
	 */
	@Override
	public String getDrawable(int kind) {
		return drawable(android.R.drawable.sym_def_app_icon);
	}

	/**
	 * The action icon of a line that the plug-in can read.
	 */
	@Override
	public String getDrawableUri(String uri) {
		return (getLine(uri) == null) ? null : drawable(android.R.drawable.ic_menu_edit);
	}

	private String drawable(int id) {
		return PacketDrawable.build("android", id).toString();
	}

	@Override
	public String getError() {
		return _error;
	}
}
