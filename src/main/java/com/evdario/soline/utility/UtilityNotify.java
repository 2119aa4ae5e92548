/*
 * Decides from the device ringer mode whether a notification should vibrate or make a sound, and
 * reports status as on in every case. The ringer mode and the presence of a vibrator are read from
 * system services. Any failure there is logged and turned into 0 or false, so callers get a quiet
 * answer instead of an exception.
 */
package com.evdario.soline.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;

public class UtilityNotify {	

	public static final boolean isStatus(Context context) {
		return true;
	}
	
	public static final boolean isVibrate(Context context) {
		boolean rtn = false;
		int mode = getRingerMode(context);
		switch (mode) {
		case AudioManager.RINGER_MODE_NORMAL:
		case AudioManager.RINGER_MODE_VIBRATE:
			rtn = hasVibrator(context);
			break;
		default:
			break;
		}
		return rtn;
	}
	
	public static final boolean isSound(Context context) {
		boolean rtn = false;
		int mode = getRingerMode(context);
		switch (mode) {
		case AudioManager.RINGER_MODE_NORMAL:
			rtn = true;
			break;
		default:
			break;
		}
		return rtn;
	}
	
	private static final int getRingerMode(Context context) {
		// 0 is AudioManager.RINGER_MODE_SILENT, so when the lookup fails, both isVibrate and
		// isSound return false.
		int rtn = 0;		
		try {
			AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			rtn = manager.getRingerMode();
		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return rtn;
	}
	
	@SuppressLint("NewApi")
	private static final boolean hasVibrator(Context context) {
		boolean rtn = false;
		try {
			// Vibrator.hasVibrator needs API 11. Older devices instead ask AudioManager whether
			// notifications should vibrate.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				rtn = vibrator.hasVibrator();
			} else {
				AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				rtn = manager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION);
			}			
		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return rtn;
	}
}
