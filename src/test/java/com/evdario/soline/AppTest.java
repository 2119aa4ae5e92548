/*
 * Robolectric tests of when App kills its own process, and of the background threads it starts.
 * Each kill check first clears Robolectric's record of killed processes. It then triggers one
 * event: a package-added or boot broadcast, or a plug-in connection reporting its service gone. It
 * lets the main looper and worker threads settle, through HostApp.idle or explicit clock steps,
 * and finally reads whether the current pid was killed. A Hold kept in a static field keeps the
 * work thread busy so the kill waits, and tearDown releases it so a failed assertion never leaves
 * that thread blocked for the next test.
 */
package com.evdario.soline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;

import com.evdario.soline.cache.CacheLoader;
import com.evdario.soline.download.DownloadClient;
import com.evdario.soline.download.DownloadEvent;
import com.evdario.soline.proxy.impl.ProxyTumblr;
import com.evdario.soline.proxy.impl.ProxyTwitter;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.WorkEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J23: the threads that App starts, a plug-in's package added, the boot and a plug-in's service gone (unless busy) end the process. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private static HostApp.Hold _hold;

	@After
	public void tearDown() {
		if (_hold != null)
			_hold.release();
	}

	private static boolean killed() {
		return ShadowProcess.wasKilled(Process.myPid());
	}

	/**
	 * Clearing earlier kills first makes the result reflect this broadcast alone, and idle runs
	 * the receivers and any work they start before the pid is checked.
	 */
	private static boolean broadcast(Intent intent) {
		ShadowProcess.clearKilledProcesses();
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		HostApp.idle();
		return killed();
	}

	@Test
	public void aPluginPackageAddedOrTheBootEndsTheProcessAnotherPackageDoesNot() {
		// A package that is not a plug-in is the control case: its addition must leave the process
		// running.
		assertFalse(broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.evdario.notes"))));
		assertTrue(broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ProxyTwitter.PACKAGE))));

		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		boolean declared = false;
		// Confirms that App.Boot is declared as a receiver for the boot action, so the kill that
		// follows is tied to that declaration.
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(boot, 0))
			declared |= App.Boot.class.getName().equals(info.activityInfo.name);
		assertTrue(declared);
		assertTrue(broadcast(boot));
	}

	/**
	 * Finds the bound connection by class, because the plug-in proxies are themselves the
	 * ServiceConnections App binds with. The test can then call onServiceDisconnected on one as
	 * the system would.
	 */
	private static ServiceConnection connection(Class<?> type) {
		Application app = RuntimeEnvironment.getApplication();
		for (ServiceConnection connection : Shadows.shadowOf(app).getBoundServiceConnections()) {
			if (type.isInstance(connection))
				return connection;
		}
		throw new AssertionError("no bound " + type.getSimpleName());
	}

	@Test
	public void aPluginServiceGoneEndsTheProcessTenSecondsLaterOnceNotBusy() {
		// Not busy: the kill comes 10 s after the system reports the service gone.
		ShadowProcess.clearKilledProcesses();
		connection(ProxyTumblr.class).onServiceDisconnected(new ComponentName(ProxyTumblr.PACKAGE, ProxyTumblr.SERVER));
		// 9900 ms then 200 ms more straddle the 10 s delay: 9.9 s is still short of it and 10.1 s
		// is past it.
		ShadowLooper.idleMainLooper(9900, TimeUnit.MILLISECONDS);
		assertFalse(killed());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(killed());

		// Busy: the kill waits until the work has ended.
		ShadowProcess.clearKilledProcesses();
		_hold = new HostApp.Hold();
		// The hold blocks the work thread, and idling the main looper lets the request reach that
		// thread so it is busy before the disconnect arrives.
		WorkClient.request(_hold);
		ShadowLooper.idleMainLooper();
		connection(ProxyTwitter.class).onServiceDisconnected(new ComponentName(ProxyTwitter.PACKAGE, ProxyTwitter.SERVER));
		// 30 s is three times the usual delay, so no kill here shows that busy work holds the kill
		// back rather than just pushing it a little later.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertFalse(killed());
		_hold.release();
		// Idle lets the released work end and the work thread report itself not busy; the next 10
		// s of clock are then enough for the kill.
		HostApp.idle();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(killed());
	}

	@Test
	public void requestsMadeRightAfterTheThreadsStartRunOnThem() {
		Application app = RuntimeEnvironment.getApplication();
		// The callbacks run on the loader, work and download threads, possibly at the same time,
		// so the list is synchronized.
		final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		CacheLoader.Loader loader = new CacheLoader.Loader() {
			@Override
			public void onExec(Context context) {
				ran.add("loader");
			}
		};
		CacheLoader.OnListener listener = new CacheLoader.OnListener() {
			@Override
			public void onCacheLoaded(CacheLoader.Loader loader) {
				ran.add("loaded");
			}
		};
		WorkEvent work = new WorkEvent() {
			@Override
			protected void onExec(Context context) {
				ran.add("work");
			}
		};
		DownloadEvent download = new DownloadEvent() {
			@Override
			protected void onExec(Context context) {
				ran.add("download");
			}
		};
		// Each request comes straight after its init, before the new thread has had a chance to
		// run, and must still be kept and run rather than lost.
		CacheLoader.init(app);
		CacheLoader.request(0, loader, listener);
		WorkClient.init(app);
		WorkClient.request(work);
		DownloadClient.init(app);
		DownloadClient.request(download);
		HostApp.idle();
		// Sorted because the threads finish in no set order. The four labels show that the loader
		// ran, its listener was told, and the work and download events both ran.
		Collections.sort(ran);
		assertEquals(Arrays.asList("download", "loaded", "loader", "work"), ran);
	}
}
