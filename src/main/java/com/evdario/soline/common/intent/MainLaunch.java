/*
 * Builds the PacketOpen with view 0 and clear true straight from the intent's data uri, so no
 * extra is read.
 */
package com.evdario.soline.common.intent;

import android.content.Intent;
import android.net.Uri;

import com.evdario.soline.common.packet.PacketOpen;

/**
 * A start of the app for a line: the intent's data is the line uri, opened as a list with the
 * history cleared.
 */
public class MainLaunch {
	/**
	 * Null for an intent without data, such as the launcher's.
	 */
	public static PacketOpen getData(Intent intent) {
		Uri data = intent.getData();
		return (data == null) ? null : PacketOpen.build(data.toString(), 0, true);
	}
}
