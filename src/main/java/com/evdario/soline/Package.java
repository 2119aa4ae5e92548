/*
 * Counts how many of the packages listed by ProxyPackage are installed, once in init, and exposes
 * that count and whether all of them were found. Until init runs, getInstalled and isFull return 0
 * and false, and neither value is updated afterwards. init also registers a receiver for package
 * added and removed broadcasts. The receiver ends the whole process whenever the changed package
 * name matches the FELLOWS pattern.
 */
package com.evdario.soline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.evdario.soline.common.utility.UtilityPackage;
import com.evdario.soline.proxy.ProxyPackage;
import com.evdario.soline.utility.UtilityLog;

import java.util.regex.Pattern;

public class Package {
	/**
	 *
	 * @hide
	 * 
	 */
	private static final class PATTERN {
		/**
		 * Matches whole names that start with this app's package prefix, e.g.
		 * com.evdario.soline.plugin.
		 */
		public static final Pattern FELLOWS = Pattern.compile("^com\\.evdario\\.soline.*");
	} // End of class

	/**
	 * 　インストールの数
	 * 
	 */
	private static int _installed;
	
	/**
	 * 連携先がすべてインストールされているかどうか
	 * 
	 */
	private static boolean _full;
	
	private static final BroadcastReceiver onUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				update(intent);
			}catch (Exception e) { UtilityLog.error(e); }
		}
	};
	
	public static final void init(Context context) {
		final String[] packages;
		
		packages = ProxyPackage.getList();
		
		_installed = UtilityPackage.getInstalled(context, packages);
		// Full means at least as many installed as listed, e.g. 3 of 3; an empty list gives 0 >=
		// 0, so full.
		_full = (_installed >= packages.length);
		
		/* ** アプリのインストールの更新を監視 ** */
		{
			IntentFilter filter;
	        
			filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
	        
		    // Registered on the given context and never unregistered, so it stays active for the
		    // life of that context.
		    context.registerReceiver(onUpdate, filter);
		}
	}
	
	public static final int getInstalled() {
		return _installed;
	}
	
	public static final boolean isFull() {
		return _full;
	}
	
	private static final void update(Intent intent) {
		boolean fellow = false;
		// Takes the package name from the broadcast's data URI, whose scheme the filter limits to
		// package.
		String pkg = UtilityPackage.getName(intent.getData());
		
		//　連携モジュールの追加・削除を検出した場合はプロセスを終了
		if (PATTERN.FELLOWS.matcher(pkg).matches()) {
			fellow = true;
		}
		
		if (fellow) {
			// A matching add or remove ends the process at once, since the counts from init would
			// otherwise be stale.
			Process.killProcess(Process.myPid());
		}
	}
}
