/*
 * Dialog activity that shows the text of a raw resource with a single OK button. onCreate reads
 * the text, inflates a TextView from the info layout, wraps it in a PanelHV and installs that
 * panel as the dialog body. onClick dismisses the dialog.
 */
package com.evdario.soline.scheme;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdario.soline.R;
import com.evdario.soline.common.utility.UtilityText;
import com.evdario.soline.common.view.PanelHV;
import com.evdario.soline.common.win.dialog.DialogActivity;
import com.evdario.soline.utility.UtilityLog;

public class Info extends DialogActivity implements DialogInterface.OnClickListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // readText returns null when reading fails, and TextView shows null as empty text, so
            // the dialog still opens with a blank body.
            final String text = readText(this);
            setIcon(R.drawable.common_ic_launcher);
            setTitle(R.string.info);
            final TextView view_text = (TextView)View.inflate(this, R.layout.info, null);
            final PanelHV view_panel = new PanelHV(this, null);
            view_text.setText(text);
            view_panel.setContentView(view_text);
            setView(view_panel);
            setButton(DialogInterface.BUTTON_POSITIVE, DialogActivity.TEXT.OK, this);
            final Button button = getButton(DialogInterface.BUTTON_POSITIVE);
            // Focusing OK lets a confirm key close the dialog straight away without moving focus
            // first.
            button.requestFocus();
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dismiss();
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    /**
     * Reads the whole info resource through UtilityText. On an error it logs and returns null
     * instead of throwing, so onCreate never fails here.
     */
    private static final String readText(final Context activity) {
        String rtn = null;
        try {
            rtn = UtilityText.read(activity.getResources().openRawResource(R.raw.info));
        } catch (Exception e) {
            UtilityLog.error(e);
        }
        return rtn;
    }
}
