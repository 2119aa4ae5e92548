/*
 * Sets up the app's process-wide singletons in onCreate, in a fixed order, and forwards
 * configuration changes to NotifyApp listeners. It also provides a receiver that ends its own
 * process, and an unchecked exception that other code throws to leave a block early.
 */
package com.evdario.soline;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;

import com.evdario.soline.cache.CacheImage1;
import com.evdario.soline.cache.CacheImage2;
import com.evdario.soline.cache.CacheLoader;
import com.evdario.soline.common.utility.UtilityTime;
import com.evdario.soline.data.resolver.DataResolver;
import com.evdario.soline.download.DownloadClient;
import com.evdario.soline.msg.notify.NotifyApp;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.setting.Setting;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.watch.WatchServer;
import com.evdario.soline.work.WorkClient;

public class App extends Application {
	public static final class Boot extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ends the current process for any intent that arrives; the action and extras are
			// never inspected.
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Package.init also registers a receiver that ends the process when a matching package is
		// added or removed, so that watching starts before anything else is set up.
		Package.init(this);
		Setting.init(this);
		
		{
			CacheImage1.init(this);
			CacheImage2.init(this);
			CacheLoader.init(this);
		}

		DataResolver.init(this);

		WorkClient.init(App.this);

		DownloadClient.init(App.this);
		
		ProxyManager.init(App.this);
		
		WatchServer.init(App.this);
		
		UtilityTime.update(this);
		
		// Busy only starts counting work, download and loader activity once this registers its
		// listeners, after the clients above are set up.
		Busy.init();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A failing listener is logged here rather than thrown out of the framework callback.
		try {
			NotifyApp.configurationChanged(newConfig);
		}catch (Exception e) { UtilityLog.error(e); }
	}
	
	
	
	/**
	 * 処理の中断用
	 * @hide
	 */
	public static final class SkipException extends RuntimeException {
	}
}
