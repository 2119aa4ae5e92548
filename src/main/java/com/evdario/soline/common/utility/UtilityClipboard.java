/*
 * Copies text to the system clipboard through the clipboard service; the context is used only to
 * fetch that service, and the text replaces what the clipboard held.
 */
package com.evdario.soline.common.utility;

import android.content.Context;

/**
 * The system clipboard.
 */
public class UtilityClipboard {

	/**
	 * Puts text on the clipboard as plain text. The old android.text.ClipboardManager is used
	 * because it exists on every API level and the newer service extends it.
	 */
	@SuppressWarnings("deprecation")
	public static final void set(Context context, String text) {
		android.text.ClipboardManager manager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

		manager.setText(text);
	}
}
