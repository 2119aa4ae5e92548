/*
 * Robolectric tests of the main screen, opened from the launcher, from a tap in its drawer, and
 * from a view link. feed points the soline.feeds system property at a temporary folder and writes
 * there one line's JSON with a single entry. assertShowsTheEntries then checks that the content
 * fragment is a ListEntry showing that entry's text. tearDown closes every activity Screen
 * started, so no listener carries into the next test.
 */
package com.evdario.soline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.evdario.soline.scheme.Launch;
import com.evdario.soline.view.content.ListEntry;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.event.WorkLineAdd;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * J1: Main from the launcher intent, its drawer of stored lines, and a line opened from it or from
 * a link; an open that waits for work ends with its Main.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * A server class name and an account joined by a colon. The same string is the feed file's
	 * name, the prefix of the entry's uri, and the link the tests open.
	 */
	private static final String LINE = "com.evdario.soline.twitter.Server:alice";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void tearDown() {
		Screen.close();
	}

	private void feed() throws Exception {
		System.setProperty("soline.feeds", temp.getRoot().getPath());
		// The file name is the line uri plus .json. The title and entry text written here are the
		// strings the assertions later look for.
		Files.write(new File(temp.getRoot(), LINE + ".json").toPath(), ("{\"line\":{\"title\":\"Alice's home\",\"account\":\"alice\","
				+ "\"kind\":\"home\",\"flag\":0,\"view\":0},\"entries\":[{\"sequence\":1,\"uri\":\"" + LINE + "/1\",\"flag\":0,"
				+ "\"time\":0,\"text21\":\"Morning walk\"}]}").getBytes(StandardCharsets.UTF_8));
	}

	private static void assertShowsTheEntries(Main main) {
		Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content);
		assertNotNull(content);
		assertEquals(ListEntry.class, content.getClass());
		assertTrue(Screen.texts(content.getView()).contains("Morning walk"));
	}

	@Test
	public void drawerHoldsTheStoredLinesAndATapOpensTheLinesEntries() throws Exception {
		feed();
		// Adds the line to the store on the work thread and waits, so that Main's drawer has it to
		// list.
		HostApp.run(new WorkLineAdd(LINE));

		Main main = Screen.main();
		View window = main.getWindow().getDecorView();
		assertTrue(Screen.texts(window).contains("Alice's home"));

		// Takes the first shown ListView inside the drawer's list view; position 0 is the one
		// stored line.
		ListView list = Screen.find(window.findViewById(R.id.list), ListView.class).get(0);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// Opening the line involves background work, so the test waits before checking the
		// fragment.
		HostApp.idle();
		assertShowsTheEntries(main);
	}

	@Test
	public void aViewLinkOfALineOpensItThroughLaunch() throws Exception {
		feed();
		// Launch hands off by starting Main. Robolectric records that intent instead of starting
		// it, so the test checks its target and starts Main with it.
		Launch launch = Screen.start(Launch.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINE)));
		Intent intent = Shadows.shadowOf(launch).getNextStartedActivity();
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		Main main = Screen.start(Main.class, intent);
		assertShowsTheEntries(main);
	}

	@Test
	public void aMainDestroyedWhileItsOpenWaitsForWorkOpensNothingAfterwards() throws Exception {
		feed();
		HostApp.Hold hold = new HostApp.Hold();
		// The hold occupies the work thread, so Main's open of the line is queued behind it and
		// still waiting when Main is destroyed.
		WorkClient.request(hold);
		ShadowLooper.idleMainLooper();
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(LINE)).setClassName("com.evdario.soline", Main.class.getName())).setup();
		// A second of clock lets Main get through setup and post its open while the work is still
		// held.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		controller.pause().stop().destroy();
		// Releasing only after destroy means whatever the open does next runs against a Main that
		// no longer exists.
		hold.release();
		HostApp.idle();
		// No retry is left to open the line, or show its failure, on the destroyed Main.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
