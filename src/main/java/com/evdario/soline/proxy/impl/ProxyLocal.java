/*
 * Binds the app's built-in local server through IServerLocal and exposes only settings and info
 * screens, without add, auth or action intents. The SERVER name goes to the base Proxy. _server is
 * set in onServiceConnected and cleared in onServiceDisconnected. Most data calls are relayed, and
 * their string replies are parsed into packets or mapped to null. getWatch and clear answer
 * locally without reaching the server.
 */
package com.evdario.soline.proxy.impl;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.evdario.soline.common.aidl.IServerLocal;
import com.evdario.soline.common.intent.Scheme;
import com.evdario.soline.common.packet.PacketDrawable;
import com.evdario.soline.common.packet.PacketEntry;
import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.common.packet.PacketWatch;
import com.evdario.soline.proxy.Proxy;
import com.evdario.soline.utility.UtilityLog;

public class ProxyLocal extends Proxy implements Proxy.Setting, Proxy.Info {
    /**
     * Unlike the other proxies, these actions carry no per-service segment, and only two screens
     * are offered.
     */
    public static final class SCHEME {
        public static final String SETTING = "com.evdario.soline.scheme.Setting";
        public static final String INFO = "com.evdario.soline.scheme.Info";
    }

    ;

    /**
     * Written out in full, not derived from a package constant.
     */
    public static final String SERVER = "com.evdario.soline.server.local.Server";

    /**
     * Null until onServiceConnected sets it and again after onServiceDisconnected; relayed calls
     * throw NullPointerException while it is null.
     */
    private IServerLocal _server;

    public ProxyLocal() {
        super(SERVER);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The base class runs first, so _server is still unset while it handles the connection.
        super.onServiceConnected(className, service);

        try {
            // A failing asInterface is only logged, leaving _server at its prior value.
            _server = IServerLocal.Stub.asInterface(service);
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Cleared first so that any call back into this proxy during the base handling sees no
        // server.
        _server = null;
        super.onServiceDisconnected(className);
    }

    @Override
    public int connect(String uri) throws Exception {
        return _server.connect(uri);
    }

    @Override
    public int disconnect(String uri) throws Exception {
        return _server.disconnect(uri);
    }

    @Override
    public int getState(String uri) throws Exception {
        return _server.getState(uri);
    }

    @Override
    public PacketLine getLine(String uri) throws Exception {
        PacketLine rtn = null;
        // A null reply yields null; any other text is parsed by PacketLine.
        String text = _server.getLine(uri);
        if (text != null) rtn = new PacketLine(text);
        return rtn;
    }

    @Override
    public PacketEntry getEntry(String uri) throws Exception {
        PacketEntry rtn = null;
        String text = _server.getEntry(uri);
        if (text != null) rtn = new PacketEntry(text);
        return rtn;
    }

    @Override
    public PacketEntry getEntryLast(String uri, long sequence) throws Exception {
        PacketEntry rtn = null;
        String text = _server.getEntryLast(uri, sequence);
        if (text != null) rtn = new PacketEntry(text);
        return rtn;
    }

    @Override
    public PacketEntry getEntryNext(String uri, long sequence) throws Exception {
        PacketEntry rtn = null;
        String text = _server.getEntryNext(uri, sequence);
        if (text != null) rtn = new PacketEntry(text);
        return rtn;
    }

    @Override
    public PacketEntry getEntryPrev(String uri, long sequence) throws Exception {
        PacketEntry rtn = null;
        String text = _server.getEntryPrev(uri, sequence);
        if (text != null) rtn = new PacketEntry(text);
        return rtn;
    }

    @Override
    public PacketWatch getWatch(String uri, long sequence, long time) throws Exception {
        // Always a fresh empty PacketWatch: the arguments are ignored, the server is not called,
        // and the result is never null, even while disconnected.
        return new PacketWatch();
    }

    @Override
    public PacketEntry action(String uri) throws Exception {
        PacketEntry rtn = null;
        String text = _server.action(uri);
        if (text != null) rtn = new PacketEntry(text);
        return rtn;
    }

    @Override
    public boolean download(String uri, String path) throws Exception {
        return _server.download(uri, path);
    }

    @Override
    public boolean clear() throws Exception {
        // Reports success without contacting the server, so nothing is cleared and no connection
        // is needed.
        return true;
    }

    @Override
    public String getString(int kind) throws Exception {
        return _server.getString(kind);
    }

    @Override
    public Drawable getDrawable(Context context, int kind) throws Exception {
        Drawable rtn = null;
        String text = _server.getDrawable(kind);
        // Parsed drawable text goes through the inherited getDrawable(Context, PacketDrawable); a
        // null reply returns null.
        if (text != null) rtn = getDrawable(context, new PacketDrawable(text));
        return rtn;
    }

    @Override
    public Drawable getDrawableUri(Context context, String uri) throws Exception {
        Drawable rtn = null;
        String text = _server.getDrawableUri(uri);
        if (text != null) rtn = getDrawable(context, new PacketDrawable(text));
        return rtn;
    }

    @Override
    public String getError() throws Exception {
        return _server.getError();
    }

    @Override
    public void startSetting(Context context) throws Exception {
        // Launches the setting screen by its action string, independent of the binding.
        context.startActivity(Scheme.build(SCHEME.SETTING));
    }

    @Override
    public void startInfo(Context context) throws Exception {
        context.startActivity(Scheme.build(SCHEME.INFO));
    }
}
