/*
 * Invisible activity that rebuilds a work event from serialized bytes carried in its intent and
 * submits it to the WorkClient unchanged. Busy state shows an info popup and skips the request.
 * Any failure shows an error popup, and the activity finishes on every path.
 */
package com.evdario.soline.scheme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.intent.MainAuth;
import com.evdario.soline.common.win.popup.PopupMsg;
import com.evdario.soline.data.serialize.DataSerializer;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.WorkEvent;

public class Auth extends Activity {

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        try {
            if (Busy.isBusy()) {
                PopupMsg.notify(this.getApplication(), R.string.scheme_msg_1, PopupMsg.ICON.INFO);
                throw new App.SkipException();
            }

            final Intent intent = getIntent();
            final byte[] data = MainAuth.getEvent(intent);
            // If the bytes decode to an object that is not a WorkEvent, the cast throws
            // ClassCastException, which reaches the general catch and shows the error popup.
            final WorkEvent event = (WorkEvent)DataSerializer.unserialize(data);

            WorkClient.request(event);
        } catch (App.SkipException e1) {

        } catch (Exception e) {
            PopupMsg.notify(this.getApplication(), R.string.scheme_err_1, PopupMsg.ICON.ERROR);
        } finally {
            finish();
        }
    }
}
