/*
 * Shows a progress bar with an optional message and an abort button, and is closed by complete()
 * because dismiss() is overridden to do nothing. show(text) stores the message, and onStart()
 * applies it, enabling the abort button only when an OnBreakListener is set. onStop() clears the
 * views, closes any open confirmation and drops the message. Pressing abort opens a nested yes/no
 * confirmation; its yes runs onExec, which calls onBreak() and disables the abort button. Because
 * the button state is set in onStart(), the listener has to be set before show() for abort to be
 * usable.
 */
package com.evdario.soline.win.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdario.soline.R;
import com.evdario.soline.common.win.dialog.DialogBase;
import com.evdario.soline.utility.UtilityLog;

public class DialogProgress extends DialogBase implements DialogInterface.OnClickListener {

    /**
     Interface
    */
    public interface OnBreakListener {
        public void onBreak();
    }

    // 中止イベント
    private final DialogInterface.OnClickListener onExec = new DialogInterface.OnClickListener () {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                _listener.onBreak(); // 中止要求

                // Disabling abort after the first request keeps a second tap from calling
                // onBreak() again while the work finishes; onStart() re-enables it on the next
                // show.
                getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false); // 連続押下対策
            }
            catch ( Exception ex ) {
                UtilityLog.error(ex);
            }
        }
    };

    /**
     * A null message hides the text view in onStart(); onStop() resets this to null after each
     * showing.
     */
    private String _text; // メッセージ
    private OnBreakListener _listener; // 中止イベントリスナ

    private ProgressBar _view_bar; // プログレス バー
    private TextView _view_text; // テキスト

    /**
     * Built once in onCreate() and reused for every abort request; onStop() dismisses it so the
     * prompt does not stay open after the progress dialog stops.
     */
    private Dialog _dialog_confirm; // 確認ダイアログ

    public DialogProgress ( Context context ) {
        super(context);

        requestTitle(false); // タイトルなし
    }

    public void setOnBreakListener ( OnBreakListener listener ) {
        _listener = listener;
    }

    public void show ( String text ) {
        // A call while already showing is ignored, so the first message stays until complete()
        // closes the dialog.
        if ( !isShowing() ) {
            _text = text; // メッセージ保持

            super.show();
        }
    }

    public void complete () {
        if ( isShowing() ) {
            // Going to the superclass is the one path here that really closes the dialog; the
            // isShowing() guard makes a repeated complete() do nothing.
            super.dismiss(); // dismiss()は無効化しているため
        }
    }

    /**
     * Overridden as a no-op so that any caller of dismiss() cannot close the progress while work
     * runs; complete() bypasses this through super.dismiss().
     */
    @Override
    public void dismiss () {
        // 何もしない (complete()で閉じる)
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        try {
            Context context = getContext();

            // Dialog View指定
            setView(R.layout.dialog_progress);

            _view_bar = (ProgressBar)findViewById(R.id.bar);
            _view_text = (TextView)findViewById(R.id.text);

            // Confirm Dialog生成
            _dialog_confirm = new DialogConfirm(context, onExec);

            // Button指定
            setButton(DialogInterface.BUTTON_POSITIVE, TEXT.ABORT, this);
        }
        catch ( Exception ex ) {
            UtilityLog.error(ex);
        }
    }

    @Override
    public void onStart () {
        super.onStart();

        try {
            // 見た目指定
            _view_bar.setVisibility(View.VISIBLE);
            _view_text.setText(_text);
            // Example: show(null) leaves the text view GONE so only the bar shows, while
            // show("Saving") makes the text visible.
            _view_text.setVisibility(_text != null ? View.VISIBLE : View.GONE);

            // Button有効化
            Button button = getButton(DialogInterface.BUTTON_POSITIVE); button.setEnabled(_listener != null);
        }
        catch ( Exception ex ) {
            UtilityLog.error(ex);
        }
    }

    @Override
    protected void onStop () {
        try {
            _view_bar.setVisibility(View.INVISIBLE);
            _view_text.setText(null);

            // Closing the confirmation here stops a yes/no prompt from remaining on screen once
            // complete() has closed the progress.
            if ( _dialog_confirm.isShowing() ) {
                _dialog_confirm.dismiss();
            }

            _text = null;
        }
        catch ( Exception ex ) {
            UtilityLog.error(ex);
        }

        super.onStop();
    }

    @Override
    public void onClick ( DialogInterface dialog, int which ) {
        try {
            // Without a listener there is nothing to stop, so no confirmation opens; onStart()
            // also leaves the button disabled in that case.
            if ( _listener != null ) {
                _dialog_confirm.show(); // 確認
            }
        }
        catch ( Exception ex ) {
            UtilityLog.error(ex);
        }
    }

    /**
     Dialog Confirm
    */
    private static final class DialogConfirm extends DialogBase implements DialogInterface.OnClickListener {

        /**
         * The outer dialog's onExec; called only for yes, with this confirmation passed as the
         * dialog argument.
         */
        private final DialogInterface.OnClickListener _listener;

        public DialogConfirm ( Context context, DialogInterface.OnClickListener listener ) {
            super(context);

            _listener = listener;

            requestTitle(false); // タイトルなし
        }

        @Override
        protected void onCreate ( Bundle savedInstanceState ) {
            super.onCreate(savedInstanceState);

            try {
                setView(R.layout.common_dialog_msg);

                // Icon
                ImageView view_icon = (ImageView)findViewById(R.id.icon);
                view_icon.setImageResource(ICON.INFO);

                // Msg
                ((TextView)findViewById(R.id.text)).setText(R.string.dialog_progress_msg_1);

                setButton(DialogInterface.BUTTON_POSITIVE, TEXT.YES, this);
                setButton(DialogInterface.BUTTON_NEGATIVE, TEXT.NO, this);
            }
            catch ( Exception ex ) {
                UtilityLog.error(ex);
            }
        }

        @Override
        public void onClick ( DialogInterface dialog, int which ) {
            try {
                if ( which == DialogInterface.BUTTON_POSITIVE ) { // 確定クリック
                    _listener.onClick(dialog, which); // 中断指示
                }

                // Runs for both yes and no, so the confirmation always closes after a press; on
                // yes the outer callback runs first.
                dismiss();
            }
            catch ( Exception ex ) {
                UtilityLog.error(ex);
            }
        }
    }

    /**
     Event
    */
    public static interface Event {
    }
}
