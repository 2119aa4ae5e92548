/*
 * Links the app to a separately bound Reddit server, both over the IServerReddit AIDL interface
 * and through intents for that server's screens. The base Proxy is constructed with SERVER.
 * onServiceConnected stores the wrapped binder in _server, and onServiceDisconnected nulls it.
 * Query calls are forwarded and their text replies parsed into packets, with null passed through
 * as null. The start methods fire intents named by the SCHEME constants. A call forwarded while
 * _server is null throws NullPointerException.
 */
package com.evdario.soline.proxy.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.evdario.soline.common.aidl.IServerReddit;
import com.evdario.soline.common.intent.PlugAction;
import com.evdario.soline.common.intent.PlugAuth;
import com.evdario.soline.common.intent.Scheme;
import com.evdario.soline.common.packet.PacketAction;
import com.evdario.soline.common.packet.PacketDrawable;
import com.evdario.soline.common.packet.PacketEntry;
import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.common.packet.PacketWatch;
import com.evdario.soline.data.serialize.DataSerializer;
import com.evdario.soline.proxy.Proxy;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.work.event.WorkServer;

public class ProxyReddit extends Proxy implements Proxy.Add, Proxy.Auth, Proxy.Action, Proxy.Info {
    /**
     * Action strings for the four screens this proxy can launch, each used by its matching start
     * method.
     */
    public static final class SCHEME {
        public static final String ADD = "com.evdario.soline.reddit.scheme.Add";
        public static final String AUTH = "com.evdario.soline.reddit.scheme.Auth";
        public static final String ACTION = "com.evdario.soline.reddit.scheme.Action";
        public static final String INFO = "com.evdario.soline.reddit.scheme.Info";
    };

    public static final String PACKAGE = "com.evdario.soline.reddit";
    /**
     * Resolves to "com.evdario.soline.reddit.Server", the name the base class is given.
     */
    public static final String SERVER = PACKAGE + ".Server";

    /**
     * Assigned only when the service connects, so it is null before that and after a disconnect.
     */
    private IServerReddit _server;

    public ProxyReddit() {
        super(SERVER);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Base handling comes first, so _server is not yet updated while it runs.
        super.onServiceConnected(className, service);

        try {
            // Gives the local object for an in-process binder and a proxy otherwise; an exception
            // is logged and leaves _server unchanged.
            _server = IServerReddit.Stub.asInterface(service);
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Cleared before the base class runs, so any call back into this proxy during that
        // handling finds no server.
        _server = null;
        super.onServiceDisconnected(className);
    }

    @Override
    public int connect(String uri) throws Exception {
        // The result code is whatever the server returns; this proxy does not inspect it.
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
        // The server's text is parsed by PacketLine; a null reply becomes a null result instead of
        // an empty packet.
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
        // The sequence goes to the server unchanged, so the server alone picks the entry; for
        // example a null reply for sequence 7 returns null.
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
        PacketWatch rtn = null;
        String text = _server.getWatch(uri, sequence, time);
        // sequence and time are both relayed, and only a non-null reply is parsed into a
        // PacketWatch.
        if (text != null) rtn = new PacketWatch(text);
        return rtn;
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
        return _server.clear();
    }

    @Override
    public String getString(int kind) throws Exception {
        return _server.getString(kind);
    }

    @Override
    public Drawable getDrawable(Context context, int kind) throws Exception {
        Drawable rtn = null;
        String text = _server.getDrawable(kind);
        // A non-null reply becomes a PacketDrawable and then a Drawable through the inherited
        // overload; without a reply the context is not used.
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
    public void startAdd(Context context) throws Exception {
        // Only an activity start, built from the action string, so no service connection is
        // required.
        context.startActivity(Scheme.build(SCHEME.ADD));
    }

    @Override
    public void startAuth(Context context, String uri, WorkServer event) throws Exception {
        // The event is serialized so it can travel inside the intent along with the uri.
        Intent intent = PlugAuth.build(SCHEME.AUTH, uri, DataSerializer.serialize(event));
        context.startActivity(intent);
    }

    @Override
    public void startAction(Context context, String uri) throws Exception {
        // The uri is wrapped into a packet before it goes into the intent.
        Intent intent = PlugAction.build(SCHEME.ACTION, PacketAction.build(uri));
        context.startActivity(intent);
    }

    @Override
    public void startInfo(Context context) throws Exception {
        // Opens the info screen by its action string, again without the bound server.
        context.startActivity(Scheme.build(SCHEME.INFO));
    }
}
