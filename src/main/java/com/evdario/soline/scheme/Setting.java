/*
 * Dialog activity that edits the content-link setting with one checkbox. onCreate builds the
 * dialog from the setting layout, shows the stored value in the checkbox and wires OK and Cancel
 * to onClick. OK maps the checkbox state back to a value, stores it and dismisses the dialog. Any
 * other button cancels without saving.
 */
package com.evdario.soline.scheme;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import com.evdario.soline.R;
import com.evdario.soline.common.win.dialog.DialogActivity;
import com.evdario.soline.setting.SettingContentLink;
import com.evdario.soline.utility.UtilityLog;

public class Setting extends DialogActivity implements DialogInterface.OnClickListener {
    /**
     * Set in onCreate and read again only when OK is pressed. If setup failed, it may still be
     * null when onClick runs, and the resulting exception is logged.
     */
    private CheckBox _view_content_link;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        try {
            setIcon(R.drawable.common_ic_launcher);
            setTitle(R.string.setting);
            setView(R.layout.setting);
            _view_content_link = (CheckBox)findViewById(R.id.content_link);

            set(_view_content_link, SettingContentLink.getValue());

            setButton(DialogInterface.BUTTON_POSITIVE, DialogActivity.TEXT.OK, this);
            setButton(DialogInterface.BUTTON_NEGATIVE, DialogActivity.TEXT.CANCEL, this);
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The setting is written only at this point, so unchecking the box and then
                // cancelling leaves the stored value as it was.
                SettingContentLink.setValue(get(_view_content_link, SettingContentLink.DEFAULT));
                dismiss();
            } else {
                // Every button other than OK, including the negative one, ends up here and
                // discards the checkbox state.
                cancel();
            }
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    /**
     * The box is checked only for CHOOSER. Any other stored value, VIEW included, shows as
     * unchecked.
     */
    private static final void set(final CheckBox view, final SettingContentLink.VALUE value) {
        view.setChecked(value == SettingContentLink.VALUE.CHOOSER);
    }

    /**
     * Returns CHOOSER when checked and VIEW otherwise, so the stored result is always one of those
     * two values.
     */
    private static final SettingContentLink.VALUE get(final CheckBox view, final SettingContentLink.VALUE def) {
        final SettingContentLink.VALUE rtn = view.isChecked() ? SettingContentLink.VALUE.CHOOSER : SettingContentLink.VALUE.VIEW;
        return rtn;
    }
}
