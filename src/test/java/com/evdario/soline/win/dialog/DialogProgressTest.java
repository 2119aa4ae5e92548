/*
 * Adds three lines from feed files titled old, rewrites the files with new titles, and starts
 * Update all from the drawer's toolbar. The test holds the ProxyManager class lock, so the work
 * thread blocks when it reaches the plug-ins. The progress dialog is checked and aborted during
 * that wait, and only then is the lock released. The titles read from the main line table by _id
 * show that only the first line was updated before the abort took effect.
 */
package com.evdario.soline.win.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;

import com.evdario.soline.HostApp;
import com.evdario.soline.Main;
import com.evdario.soline.R;
import com.evdario.soline.Screen;
import com.evdario.soline.data.DataMain;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.work.event.WorkLineAdd;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J12: "Update all" from the drawer's toolbar, and Abort on its progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogProgressTest {
	private static final String TWITTER = "com.evdario.soline.twitter.Server";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void tearDown() {
		Screen.close();
	}

	private void feed(String name, String title) throws Exception {
		// The file name is the server name, a colon and the line name, plus .json. The entries
		// array is empty, so only the header and its title change between writes.
		Files.write(new File(temp.getRoot(), TWITTER + ":" + name + ".json").toPath(), ("{\"line\":{\"title\":\"" + title
				+ "\",\"account\":\"alice\",\"kind\":\"home\",\"flag\":0,\"view\":0},\"entries\":[]}").getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> titles() {
		List<String> rtn = new ArrayList<String>();
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DataMain.Line.URI,
				new String[] {"title"}, null, null, "_id")) {
			while (cursor.moveToNext())
				rtn.add(cursor.getString(0));
		}
		return rtn;
	}

	/** Waits until the work thread waits for the plug-ins, whose calls this thread holds. */
	private static void awaitWorkBlocked() throws InterruptedException {
		// Polls up to 1000 times at 10 ms, about 10 seconds, for a thread named work in the
		// BLOCKED state. That is the state of a thread waiting for a monitor that another thread
		// holds.
		for (int i = 0; i < 1000; i++) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().equals("work") && thread.getState() == Thread.State.BLOCKED)
					return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the update never reached the plug-ins");
	}

	@Test
	public void abortStopsTheRunningUpdateBeforeTheNextLine() throws Exception {
		System.setProperty("soline.feeds", temp.getRoot().getPath());
		for (String name : Arrays.asList("a", "b", "c"))
			feed(name, "old " + name);
		HostApp.run(new WorkLineAdd(new ArrayList<String>(Arrays.asList(TWITTER + ":a", TWITTER + ":b", TWITTER + ":c"))));
		// The files are rewritten after the lines exist, so an update that reads them changes each
		// title from old to new.
		for (String name : Arrays.asList("a", "b", "c"))
			feed(name, "new " + name);

		Main main = Screen.main();
		main.findViewById(R.id.other).performClick();
		// The lock is held from before the update starts until after the abort, so the work thread
		// is stopped at the plug-ins while the abort is pressed.
		synchronized (ProxyManager.class) {
			Screen.tap(R.id.popup_line_other_update);
			Screen.press(DialogInterface.BUTTON_POSITIVE);
			awaitWorkBlocked();
			assertTrue(ShadowDialog.getLatestDialog() instanceof DialogProgress);
			// Two more positive presses follow the progress dialog check; the expected titles show
			// that together they stopped the update before line b.
			Screen.press(DialogInterface.BUTTON_POSITIVE);
			Screen.press(DialogInterface.BUTTON_POSITIVE);
		}
		// Once the lock is released, the waiting call can finish line a, and idle lets the work
		// settle before the table is read.
		HostApp.idle();
		assertEquals(Arrays.asList("new a", "old b", "old c"), titles());
	}
}
