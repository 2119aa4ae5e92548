/*
 * Invisible activity that passes the data URI of the intent it was started with on to the Main
 * activity, then closes. When the app is busy, it shows an info popup and starts nothing. Any
 * exception shows an error popup, and finish runs on every path.
 */
package com.evdario.soline.scheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.Main;
import com.evdario.soline.R;
import com.evdario.soline.common.win.popup.PopupMsg;

public class Launch extends Activity {

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        try {
            if (Busy.isBusy()) {
                PopupMsg.notify(this.getApplication(), R.string.scheme_msg_1, PopupMsg.ICON.INFO);
                throw new App.SkipException();
            }
            final Intent intent_view = getIntent();
            final Uri data = intent_view.getData();
            final Intent intent_main = new Intent(this, Main.class);
            // Only the data URI is carried over. The action and extras of the incoming intent are
            // not copied to the new one.
            intent_main.setData(data);
            startActivity(intent_main);
        } catch (App.SkipException e1) {

        } catch (Exception e) {
            PopupMsg.notify(this.getApplication(), R.string.scheme_err_1, PopupMsg.ICON.ERROR);
        } finally {
            finish();
        }
    }
}
