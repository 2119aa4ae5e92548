/*
 * Connects the app to the Tumblr plug-in's bound service and forwards feed requests across the
 * IServerTumblr interface. The base class delivers the binder, and onServiceConnected wraps it
 * into _server. Each data method, getWatch included, then calls that handle and turns a text reply
 * into the matching packet, while a null reply is returned as null. The start methods use no
 * service state: they launch activities named by the SCHEME strings, and startAuth also carries a
 * serialized WorkServer event. _server must be set, which happens only after a successful
 * onServiceConnected, before any data call is made.
 */
package com.evdario.soline.proxy.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.evdario.soline.common.aidl.IServerTumblr;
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

@SuppressWarnings("unused")
public class ProxyTumblr extends Proxy
        implements Proxy.Add, Proxy.Auth, Proxy.Action, Proxy.Info {

    public static final String PACKAGE = "com.evdario.soline.tumblr";
    /**
     * For example "com.evdario.soline.tumblr.Server". It is handed to the base constructor as the
     * service to bind.
     */
    public static final String SERVER = PACKAGE + ".Server";

    /**
     * Service handle shared by the forwarding methods. It is null before the first connection and
     * after a disconnect, and no method checks it, so calls in that window throw
     * NullPointerException.
     */
    private IServerTumblr _server = null;

    public ProxyTumblr() {
        super(SERVER);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // The base handler sees the connection first; the binder is wrapped afterwards.
        super.onServiceConnected(name, service);

        try {

            _server = IServerTumblr.Stub.asInterface(service);

        } catch (Exception e) {

            // A failure while wrapping is logged and swallowed, which leaves _server at its
            // earlier value.
            UtilityLog.error(e);

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        // Dropping the handle before the base disconnect handler means no later call is sent to
        // the dead binder.
        _server = null;

        super.onServiceDisconnected(name);

    }

    /**
     * The int results of connect, disconnect and getState come back from the service untouched.
     */
    @Override
    public int connect(String uri)
            throws Exception {

        return _server.connect(uri);

    }

    @Override
    public int disconnect(String uri)
            throws Exception {

        return _server.disconnect(uri);

    }

    @Override
    public int getState(String uri)
            throws Exception {

        return _server.getState(uri);

    }

    @Override
    public PacketLine getLine(String uri)
            throws Exception {

        PacketLine rtn = null;

        String text = _server.getLine(uri);

        // With a null reply there is no line to build, so null is returned.
        if (text != null) {

            rtn = new PacketLine(text);

        }

        return rtn;

    }

    @Override
    public PacketEntry getEntry(String uri)
            throws Exception {

        PacketEntry rtn = null;

        String text = _server.getEntry(uri);

        // A null reply yields null; otherwise the text is parsed into a PacketEntry.
        if (text != null) {

            rtn = new PacketEntry(text);

        }

        return rtn;

    }

    @Override
    public PacketEntry getEntryLast(String uri, long sequence)
            throws Exception {

        PacketEntry rtn = null;

        // sequence is passed through unchanged; the next and previous variants below do the same
        // with their own service calls.
        String text = _server.getEntryLast(uri, sequence);

        if (text != null) {

            rtn = new PacketEntry(text);

        }

        return rtn;

    }

    @Override
    public PacketEntry getEntryNext(String uri, long sequence)
            throws Exception {

        PacketEntry rtn = null;

        String text = _server.getEntryNext(uri, sequence);

        if (text != null) {

            rtn = new PacketEntry(text);

        }

        return rtn;

    }

    @Override
    public PacketEntry getEntryPrev(String uri, long sequence)
            throws Exception {

        PacketEntry rtn = null;

        String text = _server.getEntryPrev(uri, sequence);

        if (text != null) {

            rtn = new PacketEntry(text);

        }

        return rtn;

    }

    @Override
    public PacketWatch getWatch(String uri, long sequence, long time)
            throws Exception {

        PacketWatch rtn = null;

        // Unlike a local placeholder, the watch is fetched from the service with uri, sequence and
        // time, and a null reply leaves the result null.
        String text = _server.getWatch(uri, sequence, time);

        if (text != null) {

            rtn = new PacketWatch(text);

        }

        return rtn;

    }

    @Override
    public PacketEntry action(String uri)
            throws Exception {

        PacketEntry rtn = null;

        // The action reply comes back as entry text, so it is wrapped as a PacketEntry.
        String text = _server.action(uri);

        if (text != null) {

            rtn = new PacketEntry(text);

        }

        return rtn;

    }

    @Override
    public boolean download(String uri, String dest)
            throws Exception {

        // download and clear return the service's boolean answer directly.
        return _server.download(uri, dest);

    }

    @Override
    public boolean clear()
            throws Exception {

        return _server.clear();

    }

    @Override
    public String getString(int kind)
            throws Exception {

        return _server.getString(kind);

    }

    @Override
    public Drawable getDrawable(Context context, int kind)
            throws Exception {

        Drawable rtn = null;

        // The drawable arrives as text; a non-null reply becomes a PacketDrawable, and the
        // inherited getDrawable overload renders it with the given context.
        String text = _server.getDrawable(kind);

        if (text != null) {

            rtn = getDrawable(context, new PacketDrawable(text));

        }

        return rtn;

    }

    @Override
    public Drawable getDrawableUri(Context context, String uri)
            throws Exception {

        Drawable rtn = null;

        // Same as the kind-based lookup above, but the service chooses the image by uri.
        String text = _server.getDrawableUri(uri);

        if (text != null) {

            rtn = getDrawable(context, new PacketDrawable(text));

        }

        return rtn;

    }

    @Override
    public String getError()
            throws Exception {

        return _server.getError();

    }

    @Override
    public void startAdd(Context context)
            throws Exception {

        // The intent is built from the action string alone, for example
        // "com.evdario.soline.tumblr.scheme.Add".
        context.startActivity(Scheme.build(SCHEME.ADD));

    }

    @Override
    public void startAuth(Context context, String uri, WorkServer event)
            throws Exception {

        // The uri and the serialized event travel together in the auth intent aimed at
        // SCHEME.AUTH.
        Intent intent = PlugAuth.build(SCHEME.AUTH, uri, DataSerializer.serialize(event));

        context.startActivity(intent);

    }

    @Override
    public void startAction(Context context, String uri)
            throws Exception {

        // The uri is first packed by PacketAction.build, then placed into an intent for
        // SCHEME.ACTION.
        Intent intent = PlugAction.build(SCHEME.ACTION, PacketAction.build(uri));

        context.startActivity(intent);

    }

    @Override
    public void startInfo(Context context)
            throws Exception {

        // Launches the info screen without any call to the service.
        context.startActivity(Scheme.build(SCHEME.INFO));

    }

    //****************************************
    // INNER
    //****************************************

    static public final class SCHEME {

        /**
         * For example "com.evdario.soline.tumblr.scheme.Add". Each value is PACKAGE plus
         * ".scheme." plus the action name.
         */
        public static final String ADD = PACKAGE + ".scheme.Add";
        /**
         * For example "com.evdario.soline.tumblr.scheme.Auth", read by startAuth.
         */
        public static final String AUTH = PACKAGE + ".scheme.Auth";
        public static final String ACTION = PACKAGE + ".scheme.Action";
        /**
         * For example "com.evdario.soline.tumblr.scheme.Info", read by startInfo.
         */
        public static final String INFO = PACKAGE + ".scheme.Info";

    }

}
