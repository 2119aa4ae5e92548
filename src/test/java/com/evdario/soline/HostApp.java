/*
 * Test application that stands in for App under Robolectric. onCreate prepares the fake plug-ins
 * and storage before super.onCreate, because App binds the plug-in servers there. It then idles so
 * the binds and the threads App starts have settled before any test begins. Hold, run and idle are
 * the helpers the tests share to keep the work thread busy, run one event, and wait until all
 * background activity has stopped.
 */
package com.evdario.soline;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.evdario.soline.download.DownloadClient;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.proxy.ProxyPackage;
import com.evdario.soline.server.local.Server;
import com.evdario.soline.stub.PluginServer;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.WorkEvent;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * The host's part under Robolectric, which installs no other app and creates no service on bind:
 * before App.onCreate binds, the seven plug-in packages are installed (a name and an icon each),
 * each bind intent, as ProxyManager makes it, gets the plug-in stand-in's binder (the local
 * server's own binder for the local server), and the external storage is mounted. Used by the
 * tests and the start.
 */
public class HostApp extends App {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ProxyPackage.get gives null for the local server, which lives in this app. Its intent
		// therefore targets this package, and its binder comes from a real Server built and
		// created by Robolectric.
		for (String server : ProxyManager.getServer()) {
			String pkg = ProxyPackage.get(server);
			Intent intent = new Intent(server).setPackage(pkg != null ? pkg : getPackageName());
			IBinder binder;
			if (pkg == null) {
				binder = Robolectric.buildService(Server.class, intent).create().get().onBind(intent);
			} else {
				PackageInfo info = new PackageInfo();
				info.packageName = pkg;
				info.applicationInfo = new ApplicationInfo();
				info.applicationInfo.packageName = pkg;
				// The label is the package name's last segment; for x.y.twitter it would be
				// twitter.
				info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
				Shadows.shadowOf(getPackageManager()).installPackage(info);
				Shadows.shadowOf(getPackageManager()).setApplicationIcon(pkg,
						getResources().getDrawable(android.R.drawable.sym_def_app_icon));
				binder = new PluginServer(server).asBinder();
			}
			// Robolectric answers a bind by matching its intent, so this intent must equal the one
			// App binds with: same action and package.
			Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(intent.getPackage(), server), binder);
		}
		super.onCreate();
		idle();
	}

	/** Work that runs until release(), keeping the app busy until then. */
	public static final class Hold extends WorkEvent {
		/**
		 * A count of one means a single release() frees onExec, and further release() calls change
		 * nothing.
		 */
		private final CountDownLatch _latch = new CountDownLatch(1);

		@Override
		protected void onExec(Context context) {
			try {
				// An interrupt also ends the wait, and the work then simply returns.
				_latch.await();
			} catch (InterruptedException e) {
			}
		}

		public void release() {
			_latch.countDown();
		}
	}

	/**
	 * Runs an event on the work thread as the app requests it, and waits until it and the
	 * downloads it queued have ended.
	 */
	public static void run(WorkEvent event) {
		WorkClient.request(event);
		idle();
	}

	/**
	 * Lets the main looper run, its clock going on (for delayed messages and animations), until
	 * the work and download threads and the data loaders have stayed idle for ten steps, a second
	 * of the clock: work that one ends by starting the next is waited for too.
	 */
	public static void idle() {
		// A 20 s wall-clock cap: if something stays busy forever, the loop gives up and returns
		// instead of hanging the test run.
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end;) {
			// The short real sleep gives the worker threads time to pick up what the looper posted
			// before their busy state is read.
			sleep();
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Any busy pass resets the count to zero, so ten quiet passes must come in a row: ten
			// 100 ms steps of looper clock.
			quiet = (Busy.isBusy() || WorkClient.isBusy() || DownloadClient.isBusy()) ? 0 : quiet + 1;
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
	}
}
