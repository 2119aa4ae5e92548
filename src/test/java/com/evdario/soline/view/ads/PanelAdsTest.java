/*
 * Builds lines from JSON feed files in a temporary folder, opens each one from Main's drawer, and
 * checks the two ad panels of the content shown. add writes a feed with a given header flag and
 * view and registers it through WorkLineAdd. open taps the drawer row by title and returns the
 * content fragment's view, and assertAds checks both panels in it. The test points the
 * soline.feeds property at the folder before adding any line.
 */
package com.evdario.soline.view.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evdario.soline.HostApp;
import com.evdario.soline.Main;
import com.evdario.soline.R;
import com.evdario.soline.Screen;
import com.evdario.soline.view.content.ListEntry;
import com.evdario.soline.view.content.PageEntry;
import com.evdario.soline.work.event.WorkLineAdd;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J19: the top and bottom ad panels of an opened line, as its header flag asks. */
@RunWith(RobolectricTestRunner.class)
public class PanelAdsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void tearDown() {
		Screen.close();
	}

	/** Adds a line titled name whose feed has the flag and view (0 list, 1 pages) and one entry. */
	private void add(String name, int flag, int view) throws Exception {
		// The line id is the server's class name, a colon and the title. The file name is that id
		// plus .json, and the single entry's uri extends it with /1.
		String line = "com.evdario.soline.twitter.Server:" + name;
		Files.write(new File(temp.getRoot(), line + ".json").toPath(), ("{\"line\":{\"title\":\"" + name + "\",\"account\":\"a\","
				+ "\"kind\":\"k\",\"flag\":" + flag + ",\"view\":" + view + "},\"entries\":[{\"sequence\":1,\"uri\":\"" + line
				+ "/1\",\"flag\":0,\"time\":0,\"text21\":\"Morning walk\"}]}").getBytes(StandardCharsets.UTF_8));
		// The file is written before the work runs, since WorkLineAdd is given only the line id.
		HostApp.run(new WorkLineAdd(line));
	}

	/** Main from the launcher and a tap on the drawer row of the line titled name: the content, a type showing the entry. */
	private static View open(String name, Class<?> type) {
		Main main = Screen.main();
		ListView list = Screen.find(main.getWindow().getDecorView().findViewById(R.id.list), ListView.class).get(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row matches when any text in it equals the title. Only rows laid out as the list's
			// children are searched, so the line must be visible in the drawer.
			if (Screen.texts(list.getChildAt(i)).contains(name))
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
		}
		// Lets the work queued by the item click run, so the content fragment has been replaced
		// before it is read.
		HostApp.idle();
		Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals(type, fragment.getClass());
		assertTrue(Screen.texts(fragment.getView()).contains("Morning walk"));
		return fragment.getView();
	}

	/** Each panel holds one ad view and stays hidden, the stand-in's load having failed; or none at all. */
	private static void assertAds(View content, boolean ads) {
		for (int id : new int[] { R.id.ads_1, R.id.ads_2 }) {
			ViewGroup panel = (ViewGroup) content.findViewById(id);
			assertEquals(ads ? 1 : 0, panel.getChildCount());
			if (ads)
				assertTrue(panel.getChildAt(0) instanceof AdView);
			// The panels are GONE both with and without an ad view, so only the child count tells
			// the two cases apart.
			assertEquals(View.GONE, panel.getVisibility());
		}
	}

	@Test
	public void aLineFlaggedForAdsGetsBothPanelsInListOrPagesAndAnyOtherNone() throws Exception {
		System.setProperty("soline.feeds", temp.getRoot().getPath());
		// The two lines with flag 0x30000000 are expected to get ads in both the list layout (view
		// 0) and the pages layout (view 1), and the line with flag 0 is expected to get none.
		add("list", 0x30000000, 0);
		add("pages", 0x30000000, 1);
		add("plain", 0, 0);
		assertAds(open("list", ListEntry.class), true);
		assertAds(open("pages", PageEntry.class), true);
		assertAds(open("plain", ListEntry.class), false);
	}
}
