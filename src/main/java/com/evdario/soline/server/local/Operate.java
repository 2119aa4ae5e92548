/*
 * Implements the IServerLocal binder interface for a local server. The connection, entry, action
 * and download calls return fixed results. getString and getDrawable map id 0 to an app resource.
 * Those two methods clear the error slot first and record an exception's message on failure.
 * getError therefore reports only the first error from the most recent such call, and the other
 * methods never touch that slot.
 */
package com.evdario.soline.server.local;

import android.content.Context;
import android.os.RemoteException;

import com.evdario.soline.R;
import com.evdario.soline.common.aidl.IServerLocal;
import com.evdario.soline.common.packet.PacketDrawable;

public class Operate extends IServerLocal.Stub {
    @Override
    public int connect(String line) throws RemoteException {
        return 2;
    }

    @Override
    public int disconnect(String line) throws RemoteException {
        return 0;
    }

    @Override
    public int getState(String line) throws RemoteException {
        return 2;
    }

    @Override
    public String getLine(String line) throws RemoteException {
        return null;
    }

    @Override
    public String getEntry(String line) throws RemoteException {
        return null;
    }

    @Override
    public String getEntryLast(String entry, long since) throws RemoteException {
        return null;
    }

    @Override
    public String getEntryNext(String entry, long sequence) throws RemoteException {
        return null;
    }

    @Override
    public String getEntryPrev(String entry, long sequence) throws RemoteException {
        return null;
    }

    @Override
    public String action(String entry) throws RemoteException {
        return null;
    }

    @Override
    public boolean download(String source, String target) throws RemoteException {
        return false;
    }

    @Override
    public String getString(int id) throws RemoteException {
        // Any id other than 0 returns null and records no error, so a caller cannot tell an
        // unknown id from a missing resource.
        String rtn = null;
        try {
            clearError();
            if(id == 0) {
                rtn = _context.getString(R.string.app_name);
            }
        } catch(Exception exception) {
            setError(exception);
        }
        return(rtn);
    }

    @Override
    public String getDrawable(int id) throws RemoteException {
        String rtn = null;
        try {
            clearError();
            Integer value = null;
            if(id == 0) {
                // Only id 0 is mapped; for any other id, value stays null and no packet is built.
                value = R.drawable.common_ic_launcher;
            }
            if(value != null) {
                // The drawable crosses the binder as the string form of a packet naming this app's
                // package and the resource id, not as image data.
                rtn = PacketDrawable.build("com.evdario.soline", value.intValue()).toString();
            }
        } catch(Exception exception) {
            setError(exception);
        }
        return(rtn);
    }

    @Override
    public String getDrawableUri(String uri) throws RemoteException {
        return null;
    }

    @Override
    public String getError() throws RemoteException {
        return(_error);
    }

    public Operate(Context context) {
        _context = context;
    }

    private void clearError() {
        _error = null;
    }

    /**
     * Any exception while reading the message is swallowed, so recording an error can never throw
     * out of the binder call that is handling the failure.
     */
    private void setError(Throwable value) {
        try {
            setError(value.getMessage());
        } catch(Exception exception) {

        }
    }

    private void setError(String value) {
        // Keeps the first message since the last clearError and ignores later ones; a null message
        // leaves the slot empty.
        if(_error == null) _error = value;
    }

    /**
     * Context of the binding service, used to resolve string and drawable resources.
     */
    private final Context _context;

    /**
     * Message read by getError; reset to null at the start of getString and getDrawable.
     */
    private String _error;
}
