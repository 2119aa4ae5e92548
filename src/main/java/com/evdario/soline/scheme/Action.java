/*
 * Invisible activity that turns an incoming intent into a work request and then closes itself. If
 * the app reports busy, it shows an info popup and does nothing else. Otherwise it reads a packet
 * from the intent and sends a WorkAction built from the packet's URI to the WorkClient. Any other
 * failure shows an error popup.
 */
package com.evdario.soline.scheme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.intent.MainAction;
import com.evdario.soline.common.packet.PacketAction;
import com.evdario.soline.common.win.popup.PopupMsg;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.event.WorkAction;

public class Action extends Activity {

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        try {
            if (Busy.isBusy()) {
                PopupMsg.notify(this.getApplication(), R.string.scheme_msg_1, PopupMsg.ICON.INFO);
                // SkipException only jumps to the empty catch, so the error popup is not shown as
                // well.
                throw new App.SkipException();
            }

            final Intent intent = getIntent();
            final PacketAction packet = MainAction.getData(intent);
            final String uri = packet.getUri();
            WorkClient.request(new WorkAction(uri));
        } catch (App.SkipException e1) {

        } catch (Exception e) {
            PopupMsg.notify(this.getApplication(), R.string.scheme_err_1, PopupMsg.ICON.ERROR);
        } finally {
            // Runs on every path, so the activity never stays open whatever happened above.
            finish();
        }
    }
}
