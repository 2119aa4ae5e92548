/*
 * Runs as a dialog-style activity that shows a URI passed in its launching intent and lets the
 * user open it, share it as text or copy it. show() stores the URI as an extra, and onCreate()
 * puts it into a text view and wires the three buttons to onClick(). onClick() reads the URI back
 * from that view, ignores an empty value, and closes the dialog after a successful action.
 * isActive() is a static check that returns false for URIs with the android.resource scheme.
 */
package com.evdario.soline.win.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evdario.soline.App;
import com.evdario.soline.R;
import com.evdario.soline.common.utility.UtilityClipboard;
import com.evdario.soline.common.win.dialog.DialogActivity;
import com.evdario.soline.utility.UtilityLog;

// URI共有ダイアログ
public class DialogShare2 extends DialogActivity {

    private TextView _view_uri; // URI
    private View _view_open, _view_send, _view_copy; // ボタン

    // 表示
    public static final void show ( Context context, String uri ) {
        Intent intent = new Intent(context, DialogShare2.class);
        intent.putExtra(EXTRA.URI, uri);

        context.startActivity(intent);
    }

    // 有効Scheme判定
    public static final boolean isActive ( String uri ) {
        // Example: a URI with scheme http gives true, one with scheme android.resource gives
        // false, and a string without a scheme also gives true because a null scheme never equals
        // the constant.
        String scheme = Uri.parse(uri).getScheme();

        return !SCHEME.ARES.equals(scheme);
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();

            // URI
            String uri = intent.getStringExtra(EXTRA.URI);

            setTitle(R.string.dialog_share_2); // Title
            setGravity(Gravity.CENTER); // 位置

            setView(R.layout.dialog_share_2);

            // 構え
            _view_uri = (TextView)findViewById(R.id.uri);
            _view_open = findViewById(R.id.open);

            _view_send = findViewById(R.id.send);
            _view_copy = findViewById(R.id.copy);

            _view_uri.setText(uri); // テキスト
            _view_open.setOnClickListener(this);
            _view_send.setOnClickListener(this);
            _view_copy.setOnClickListener(this);
        }
        catch ( Exception ex ) {
            UtilityLog.error(ex);
        }
    }

    @Override
    public void onClick ( View view ) {
        super.onClick(view);

        try {
            int id = view.getId();
            // The value acted on is the text shown in the view, not the intent extra; an empty one
            // is skipped and leaves the dialog open.
            String uri = _view_uri.getText().toString();

            // 空は無視
            if ( TextUtils.isEmpty(uri) ) { throw new App.SkipException(); }

            // Clickを決定して
            if ( id == R.id.open ) {
                // Each action is followed by dismiss(); if the action throws, the catch below logs
                // it and the dialog stays open.
                open(this, uri);

                dismiss();
            }
            else if ( id == R.id.send ) {
                send(this, uri);

                dismiss();
            }
            else if ( id == R.id.copy ) {
                copy(this, uri);

                dismiss();
            }
        }
        catch ( App.SkipException ex ) {
        }
        catch ( Exception ex ) {
            UtilityLog.error(ex);
        }
    }

    // URIを開く
    private static final void open ( Context context, String uri ) {
        // Views the parsed URI through an untitled chooser, so the user picks which app opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        context.startActivity(Intent.createChooser(intent, null));
    }

    // URIを送信する
    private static final void send ( Context context, String uri ) {
        // The URI is sent as plain text, not as a stream, so receivers get the string itself.
        Intent intent = new Intent(Intent.ACTION_SEND); intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, uri);

        context.startActivity(Intent.createChooser(intent, null));
    }

    // 文字列コピー
    private static final void copy ( Context context, String text ) {
        UtilityClipboard.set(context, text);
    }

    private static final class SCHEME {
        /**
         * Scheme that isActive() rejects.
         */
        public static final String ARES = "android.resource";
    }

    private static final class EXTRA {
        public static final String URI = "uri";
    }
}
