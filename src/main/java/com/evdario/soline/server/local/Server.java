/*
 * Android service that returns a new Operate binder, bound to this service's context, on every
 * bind request.
 */
package com.evdario.soline.server.local;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Server extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return(new Operate(this));
    }

    public static final String NAME = "com.evdario.soline.server.local.Server";
}
