/*
 * Runs as a dialog-style activity that takes text from its launching intent and lets the user
 * web-search, share or copy it. show() puts the text into an intent extra, which onCreate() reads
 * back to fill the editable field, and it routes the three buttons to onClick(). onClick() acts on
 * the selected part of the field, or on the whole field when nothing is selected, trimmed, and
 * does nothing when that is empty. While the field has focus, touching outside does not close the
 * dialog, so a stray tap does not lose an edit.
 */
package com.evdario.soline.win.dialog;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdario.soline.App;
import com.evdario.soline.R;
import com.evdario.soline.common.utility.UtilityActivity;
import com.evdario.soline.common.utility.UtilityClipboard;
import com.evdario.soline.common.win.dialog.DialogActivity;
import com.evdario.soline.utility.UtilityLog;

// テキスト共有ダイアログ
public class DialogShare1 extends DialogActivity implements View.OnFocusChangeListener {

    private EditText _view_text; // 入力エリア
    private View _view_search, _view_send, _view_copy; // ボタン

    // 表示
    public static final void show ( Context context, CharSequence text ) {
        Intent intent = new Intent(context, DialogShare1.class);
        intent.putExtra(EXTRA.TEXT, text);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            CharSequence text = intent.getCharSequenceExtra(EXTRA.TEXT); // 入力文字列

            setTitle(R.string.dialog_share_1); // タイトル
            setGravity(Gravity.CENTER); // 位置

            setView(R.layout.dialog_share_1);

            // 構え
            _view_text = (EditText)findViewById(R.id.text);
            _view_search = findViewById(R.id.search);

            _view_send = findViewById(R.id.send);
            _view_copy = findViewById(R.id.copy);

            _view_text.setText(text); // テキスト
            _view_text.setOnFocusChangeListener(this);
            _view_search.setOnClickListener(this);
            _view_send.setOnClickListener(this);
            _view_copy.setOnClickListener(this);
        }
        catch ( Exception ex ) {
            UtilityLog.error(ex);
        }
    }

    @Override
    public void onFocusChange ( View view, boolean focused ) {
        try {
            switch ( view.getId() ) {
                // Focusing the text field turns off closing on outside touch, and losing focus
                // turns it back on; focus changes of other views are ignored.
                case R.id.text: setCanceledOnTouchOutside(!focused); break;
            }
        }
        catch ( Exception ex ) {
        	UtilityLog.error(ex);
        }
    }

    @Override
    public void onClick ( View view ) {
        // The base handler runs for every click before the text check, even when the text turns
        // out empty.
        super.onClick(view);

        try {
            int id = view.getId();

            // Text
            String text = getText(_view_text);
            // Blank input counts as empty because getText() trims; the SkipException is swallowed
            // by its own catch, so no action runs and the dialog stays open.
            if ( TextUtils.isEmpty(text) ) { throw new App.SkipException(); }

            // Click
            if ( id == R.id.search ) {
                search(this, text);

                // The keyboard is hidden before closing for search and send; the copy branch
                // closes without doing this.
                UtilityActivity.hideSoftInput(_view_text);
                dismiss();
            }
            else if ( id == R.id.send ) {
                send(this, text);

                UtilityActivity.hideSoftInput(_view_text);
                dismiss();
            }
            else if ( id == R.id.copy ) {
                copy(this, text);

                dismiss();
            }
        }
        catch ( App.SkipException ex ) {
        }
        catch ( Exception ex ) {
            UtilityLog.error(ex);
        }
    }

    // テキストを得る
    private static final String getText ( TextView view ) {
        String rtn;
        CharSequence text = view.getText(); // この文字列で
        int start = view.getSelectionStart();
        int end = view.getSelectionEnd();

        // Example: "hello world" with selection 6 to 11 gives "world"; no selection (start equal
        // to end, or -1) or a reversed one where end is below start gives the whole text.
        if ( (start >= 0) && (end > start) ) {
            rtn = TextUtils.substring(text, start, end);
        }
        else {
            rtn = text.toString();
        }

        // Trimming means a selection of only spaces becomes "" and is then skipped by onClick().
        return rtn.trim(); // トリムして
    }

    // テキストをWeb検索する
    private static final void search ( Context context, String text ) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, text);

        // Wrapped in a chooser with no title, so the user picks the search app; an exception here
        // reaches onClick()'s catch and the dialog stays open.
        context.startActivity(Intent.createChooser(intent, null));
    }

    // テキストを送信する
    private static final void send ( Context context, String text ) {
        // Shares as plain text through ACTION_SEND and EXTRA_TEXT, also via an untitled chooser.
        Intent intent = new Intent(Intent.ACTION_SEND); intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        context.startActivity(Intent.createChooser(intent, null));
    }

    // テキストをコピーする
    private static final void copy ( Context context, String text ) {
        UtilityClipboard.set(context, text);
    }

    private static final class EXTRA {
        /**
         * Key written by show() and read in onCreate(); both sides must use this same string.
         */
        public static final String TEXT = "text";
    }
}
