/*
 * Builds the intent for a plug-in's action screen, storing the packet as JSON text under the key
 * MainAction reads back.
 */
package com.evdario.soline.common.intent;

import android.content.Intent;

import com.evdario.soline.common.packet.PacketAction;

/**
 * Opens a plug-in's action screen for an entry. The plug-in answers through MainAction with the
 * packet under the same key.
 */
public class PlugAction {
	public static final class EXTRA {
		public static final String DATA = MainAction.EXTRA.DATA;
	}

	public static Intent build(String action, PacketAction data) {
		Intent intent = Scheme.build(action);
		intent.putExtra(EXTRA.DATA, data.toString());
		return intent;
	}
}
