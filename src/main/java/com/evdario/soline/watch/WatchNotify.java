/*
 * Posts or removes one watch alert notification under a fixed id. show takes the stored flag set
 * and passes each of status, vibrate and sound to UtilityFlag.add with false whenever the matching
 * UtilityNotify check returns false. It posts only if the result differs from FLAG.OFF. build
 * turns what is left into notification defaults and, when the status flag remains, a tappable
 * entry that opens Main. clear cancels the same id.
 */
package com.evdario.soline.watch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evdario.soline.Main;
import com.evdario.soline.R;
import com.evdario.soline.common.utility.UtilityFlag;
import com.evdario.soline.setting.SettingWatchNotify;
import com.evdario.soline.utility.UtilityNotify;

public class WatchNotify {
	/**
	 * A single fixed id is shared by notify and cancel, so each show replaces the previous watch
	 * alert instead of stacking a new one, and clear removes it.
	 */
	private static final int ID = 0;

	public static final void show(Context context) {
		int flags = getFlags(context);

		// The comparison uses the masked flags from getFlags, not the raw setting, so device-level
		// checks can suppress the alert entirely.
		if (flags != SettingWatchNotify.FLAG.OFF) {
			notify(context, build(context, flags));
		}
		return;
	}

	public static final void clear(Context context) {
		notify(context, null);
	}

	/**
	 * A null notification means cancel, which is how clear removes the alert through the same id.
	 */
	private static final void notify(Context context, Notification notify) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notify != null) {
			manager.notify(ID, notify);
		} else {
			manager.cancel(ID);
		}
		return;
	}

	private static final Notification build(Context context, int flags) {
		// Lights are requested on every built notification, while vibrate and sound are OR-ed in
		// only when their flags survive getFlags.
		int defaults = Notification.DEFAULT_LIGHTS;

		// flag 2: vibrate, flag 4: sound, flag 1: status bar
		if (UtilityFlag.is(flags, SettingWatchNotify.FLAG.VIBRATE)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (UtilityFlag.is(flags, SettingWatchNotify.FLAG.SOUND)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		builder.setDefaults(defaults);

		// Without the status flag the builder gets no icon, title or content intent, only the
		// defaults.
		if (UtilityFlag.is(flags, SettingWatchNotify.FLAG.STATUS)) {
			String title = context.getString(R.string.app_name);
			String text = context.getString(R.string.watch_notify_text);

			Intent intent = new Intent(context, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_UPDATE_CURRENT with request code 0 makes later builds refresh the extras of the
			// existing pending intent rather than keep stale ones.
			intent.putExtra("menu", true);

			builder.setSmallIcon(R.drawable.common_ic_stat_notify);
			builder.setTicker(text);
			// The entry removes itself once the user taps it.
			builder.setAutoCancel(true);
			builder.setContentTitle(title);
			builder.setContentText(text);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		return builder.build();
	}

	/**
	 * Masking happens here so build and show both see only channels the UtilityNotify checks
	 * accept.
	 */
	private static final int getFlags(Context context) {
		int flags = SettingWatchNotify.getFlags();

		if (UtilityNotify.isStatus(context) == false) {
			flags = UtilityFlag.add(flags, SettingWatchNotify.FLAG.STATUS, false);
		}
		if (UtilityNotify.isVibrate(context) == false) {
			flags = UtilityFlag.add(flags, SettingWatchNotify.FLAG.VIBRATE, false);
		}
		if (UtilityNotify.isSound(context) == false) {
			flags = UtilityFlag.add(flags, SettingWatchNotify.FLAG.SOUND, false);
		}
		return flags;
	}
}
