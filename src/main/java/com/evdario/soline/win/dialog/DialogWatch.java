/*
 * Edits the watch settings: an on/off switch, a period, and three notification flags (status,
 * vibrate, sound), plus a test button. onCreate() loads the stored values, enables each
 * notification box according to a UtilityNotify check, and wires the active box so that setView()
 * shows or hides both option panels and the test button on each toggle. OK and test both run the
 * same check-and-save path before closing, and test then shows a notification through
 * WatchNotify.show(). Clicks are ignored while Busy reports busy, and any other button cancels
 * without saving.
 */
package com.evdario.soline.win.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.utility.UtilityFlag;
import com.evdario.soline.common.view.Focus;
import com.evdario.soline.common.win.dialog.DialogBase;
import com.evdario.soline.common.win.dialog.DialogMsg;
import com.evdario.soline.setting.SettingWatchActive;
import com.evdario.soline.setting.SettingWatchNotify;
import com.evdario.soline.setting.SettingWatchPeriod;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.utility.UtilityNotify;
import com.evdario.soline.watch.WatchNotify;

public class DialogWatch extends DialogBase implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener {

    private CheckBox _view_active; // 起動
    private EditText _view_period; private TextView _view_unit; // 周期
    private CheckBox _view_status, _view_vibrate, _view_sound; // 通知ステータス。

    private View _view_panel_1; private View _view_panel_2; // VIEWパネル

    public DialogWatch ( Context context ) {
        super(context);
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        try {
            Context context = getContext();
            boolean active = SettingWatchActive.getValue(); // 起動
            long period = SettingWatchPeriod.getValue(); // 周期
            int notify = SettingWatchNotify.getFlags(); // 通知フラグ
            boolean status1 = UtilityFlag.is(notify, SettingWatchNotify.FLAG.STATUS); // ステータス1
            boolean vibrate1 = UtilityFlag.is(notify, SettingWatchNotify.FLAG.VIBRATE); // バイブレーション1
            boolean sound1 = UtilityFlag.is(notify, SettingWatchNotify.FLAG.SOUND); // サウンド1
            boolean status2 = UtilityNotify.isStatus(context); // ステータス2
            boolean vibrate2 = UtilityNotify.isVibrate(context); // バイブレーション2
            boolean sound2 = UtilityNotify.isSound(context); // サウンド2
            // The unit label is formatted with MIN and MAX, the same bounds that onClick()
            // enforces on the period.
            String unit = context.getString(R.string.dialog_watch_unit, SettingWatchPeriod.VALUE.MIN, SettingWatchPeriod.VALUE.MAX); // 周期単位

            setIcon(R.drawable.icon_watch_on); // アイコン
            setTitle(R.string.dialog_watch); // タイトル
            setGravity(Gravity.CENTER); // 位置

            setView(R.layout.dialog_watch);

            // 構え
            _view_active = (CheckBox)findViewById(R.id.active);
            _view_period = (EditText)findViewById(R.id.period); _view_unit = (TextView)findViewById(R.id.unit);
            _view_status = (CheckBox)findViewById(R.id.status); _view_vibrate = (CheckBox)findViewById(R.id.vibrate); _view_sound = (CheckBox)findViewById(R.id.sound);
            _view_panel_1 = findViewById(R.id.panel_1); _view_panel_2 = findViewById(R.id.panel_2);

            // Data active
            _view_active.setChecked(active);
            _view_active.setOnCheckedChangeListener(this);

            // Data period
            _view_period.setText(String.valueOf(period)); _view_period.selectAll(); // 全選択
            _view_unit.setText(unit);

            // Data notify
            _view_status.setChecked(status1); _view_status.setEnabled(status2);
            _view_vibrate.setChecked(vibrate1); _view_vibrate.setEnabled(vibrate2);
            _view_sound.setChecked(sound1); _view_sound.setEnabled(sound2);

            // ボタン
            setButton(DialogInterface.BUTTON_POSITIVE, TEXT.OK, this);
            setButton(DialogInterface.BUTTON_NEUTRAL, R.string.dialog_watch_test, this);
            setButton(DialogInterface.BUTTON_NEGATIVE, TEXT.CANCEL, this);

            setCanceledOnTouchOutside(false); // 外側タッチで閉じない

            // Runs after the views and buttons are set up, because it reads _view_active and looks
            // up the neutral button.
            setView();
        }
        catch ( Exception ex ) {
            UtilityLog.error(ex);
        }
    }

    // CheckedChanged受信
    @Override
    public void onCheckedChanged ( CompoundButton view, boolean checked ) {
        try {
            // Only _view_active is wired to this listener, and each toggle redoes the whole panel
            // and button state.
            setView();
        }
        catch ( Exception ex ) {
            UtilityLog.error(ex);
        }
    }

    // Dialog受信
    @Override
    public void onClick ( DialogInterface dialog, int which ) {
        try {
            // OK and test share the check-and-save path; the negative button and any other value
            // go to cancel() without saving.
            if ( (which == DialogInterface.BUTTON_POSITIVE) || (which == DialogInterface.BUTTON_NEUTRAL) ) {
                // While busy, the click is dropped: nothing is saved and the dialog stays open.
                if ( Busy.isBusy() ) { throw new App.SkipException(); }

                Context context = getContext();

                // 起動
                boolean active = _view_active.isChecked();

                // 周期
                long period = getPeriod(_view_period.getText());

                // 通知フラグ
                int notify = getNotify(_view_status.isChecked(), _view_vibrate.isChecked(), _view_sound.isChecked());

                // 値チェック
                if ( active ) {
                    // The period is checked only when active, inclusive at both ends. When it is
                    // out of range, a message whose click focuses the period field is shown,
                    // nothing is saved and the dialog stays open; an empty or non-numeric entry
                    // becomes 0 and is judged against the same range.
                    if ( (period < SettingWatchPeriod.VALUE.MIN) || (SettingWatchPeriod.VALUE.MAX < period) ) {
                        DialogMsg.notify(context, R.string.dialog_watch_msg_1, DialogMsg.ICON.INFO, new Focus.Click(_view_period));

                        throw new App.SkipException();
                    }

                    // 値の書き込み
                    SettingWatchActive.setValue(active);
                    // The period and flags are written only in the active branch; with active off,
                    // edits to them are discarded and the stored values remain.
                    SettingWatchPeriod.setValue(period);
                    SettingWatchNotify.setFlags(notify);
                }
                else {
                    // 値の書き込み
                    SettingWatchActive.setValue(active);
                }

                // 通知
                if ( which == DialogInterface.BUTTON_NEUTRAL ) {
                    // The test notification is shown after the settings are saved, and the dialog
                    // then closes just as it does for OK.
                    WatchNotify.show(context);
                }

                // Dialog終了
                dismiss();
            }
            else {
                // Uses cancel() rather than dismiss(), so a registered OnCancelListener is
                // notified.
                cancel();
            }
        }
        catch ( App.SkipException ex ) {
        }
        catch ( Exception ex ) {
            UtilityLog.error(ex);
        }
    }

    // View設定
    private void setView () {
        boolean active = _view_active.isChecked();

        _view_panel_1.setVisibility(active ? View.VISIBLE : View.GONE);
        _view_panel_2.setVisibility(active ? View.VISIBLE : View.GONE);

        // Test is usable only while watching is on, which matches onClick() saving the period and
        // flags only in that case.
        getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(active); // テスト
    }

    // 周期を取り出す
    private static final long getPeriod ( CharSequence text ) {
        long rtn = 0;
        // Example: "15" gives 15, while "", "abc" or a number beyond the long range gives 0
        // because the parse exception is swallowed.
        try { rtn = Long.parseLong(text.toString()); } catch ( Exception ex ) {}

        return rtn;
    }

    // 通知フラグを取り出す
    private static final int getNotify ( boolean status, boolean vibrate, boolean sound ) {
        // Starting from 0, each UtilityFlag.add call takes the running value and one box state;
        // disabled boxes still contribute, since isChecked() ignores the enabled state.
        int notify = 0;

        notify = UtilityFlag.add(notify, SettingWatchNotify.FLAG.STATUS, status);
        notify = UtilityFlag.add(notify, SettingWatchNotify.FLAG.VIBRATE, vibrate);
        notify = UtilityFlag.add(notify, SettingWatchNotify.FLAG.SOUND, sound);

        return notify;
    }
}
