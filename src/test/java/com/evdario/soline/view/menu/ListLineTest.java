/*
 * Builds four lines from JSON feed files, makes one inactive and watches two, then drives Main's
 * drawer through its ToolLine toolbar. The display popup switches between flat, per-account and
 * per-kind lists, and the order popup changes the title order. Edit also shows the inactive line,
 * and watch lists the watched lines, which can be unwatched. Rows are read as the texts of views
 * with a given id inside the fragment the drawer shows for each mode. tearDown returns the four
 * line settings to their defaults and closes the screens.
 */
package com.evdario.soline.view.menu;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.evdario.soline.HostApp;
import com.evdario.soline.Main;
import com.evdario.soline.R;
import com.evdario.soline.Screen;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.setting.SettingLineDisp;
import com.evdario.soline.setting.SettingLineEdit;
import com.evdario.soline.setting.SettingLineList;
import com.evdario.soline.setting.SettingLineOrder;
import com.evdario.soline.work.event.WorkLineActive1;
import com.evdario.soline.work.event.WorkLineAdd;
import com.evdario.soline.work.event.WorkWatchAdd;
import com.evdario.soline.work.event.WorkWatchGet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J2 and J3: the drawer's lines shown by display and order through its toolbar, and the watched lines. */
@RunWith(RobolectricTestRunner.class)
public class ListLineTest {
	/**
	 * Prefix of every line id; each line appends its own name.
	 */
	private static final String LINE = "com.evdario.soline.twitter.Server:";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private Main _main;

	@After
	public void tearDown() {
		SettingLineList.setValue(SettingLineList.DEFAULT);
		SettingLineDisp.setValue(SettingLineDisp.DEFAULT);
		SettingLineOrder.setValue(SettingLineOrder.DEFAULT);
		SettingLineEdit.setValue(SettingLineEdit.DEFAULT);
		Screen.close();
	}

	private void feed(String name, String title, String account, String kind, int entries) throws Exception {
		StringBuilder list = new StringBuilder();
		for (int i = 1; i <= entries; i++)
			list.append(i > 1 ? "," : "").append("{\"sequence\":" + i + ",\"uri\":\"" + LINE + name + "/" + i + "\",\"flag\":0,\"time\":" + i + "}");
		// Every feed uses header flag 2 and view 0; only the title, account and kind differ
		// between lines.
		Files.write(new File(temp.getRoot(), LINE + name + ".json").toPath(), ("{\"line\":{\"title\":\"" + title + "\",\"account\":\""
				+ account + "\",\"kind\":\"" + kind + "\",\"flag\":2,\"view\":0},\"entries\":[" + list + "]}").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Lines added in this order: Alpha (alice, home; 1 new entry), Charlie (bob, home; 2 new
	 * entries), Bravo (alice, list), and Delta (carol, news) made inactive; the first two watched.
	 */
	private void start() throws Exception {
		System.setProperty("soline.feeds", temp.getRoot().getPath());
		feed("a", "Alpha", "alice", "home", 1);
		feed("c", "Charlie", "bob", "home", 2);
		feed("b", "Bravo", "alice", "list", 0);
		feed("d", "Delta", "carol", "news", 0);
		HostApp.run(new WorkLineAdd(new ArrayList<String>(Arrays.asList(LINE + "a", LINE + "c", LINE + "b", LINE + "d"))));
		// Delta is made inactive by its id in the main line table, so it is expected to show only
		// once edit is on.
		HostApp.run(new WorkLineActive1(DataResolverMainLine.getId(LINE + "d"), false));
		HostApp.run(new WorkWatchAdd(LINE + "a"));
		HostApp.run(new WorkWatchAdd(LINE + "c"));
		HostApp.run(new WorkWatchGet());
		_main = Screen.main();
	}

	/** Taps a view of the drawer's toolbar. */
	private void click(int id) {
		// Only the first ToolLine in the window is used, and ids are looked up inside it, so views
		// with the same id elsewhere are not hit.
		Screen.find(_main.getWindow().getDecorView(), ToolLine.class).get(0).findViewById(id).performClick();
		HostApp.idle();
	}

	/** Picks an item of the display or order popup that the toolbar view opens. */
	private void pick(int id, int position) {
		click(id);
		Screen.tap(position);
		HostApp.idle();
	}

	/** The texts of the views with the given id in the drawer's list fragment. */
	private List<String> rows(int fragment, int id) {
		List<String> rtn = new ArrayList<String>();
		// Every TextView under the fragment's view is scanned and only those with the id are kept,
		// in the order Screen.find returns them.
		for (TextView text : Screen.find(_main.getSupportFragmentManager().findFragmentById(fragment).getView(), TextView.class)) {
			if (text.getId() == id)
				rtn.add(text.getText().toString());
		}
		return rtn;
	}

	@Test
	public void displayGroupsTheLinesByAccountAndKind() throws Exception {
		start();
		// Flat display in the default order gives Bravo, Charlie, Alpha, the reverse of the order
		// in which the three active lines were added.
		assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), rows(R.id.line_flat, R.id.title));
		pick(R.id.disp, 1);
		// Display 1 groups by account, and only the accounts of active lines appear; the inactive
		// line's account is absent.
		assertEquals(Arrays.asList("alice", "bob"), rows(R.id.line_account, R.id.account));
		pick(R.id.disp, 2);
		// Display 2 groups by kind, and again the inactive line's kind is absent.
		assertEquals(Arrays.asList("home", "list"), rows(R.id.line_kind, R.id.kind));
		pick(R.id.disp, 0);
		assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), rows(R.id.line_flat, R.id.title));
	}

	@Test
	public void orderSortsTheLinesAndEditListsTheInactiveOne() throws Exception {
		start();
		pick(R.id.order, 1);
		// Order 1 sorts the titles alphabetically.
		assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows(R.id.line_flat, R.id.title));
		pick(R.id.order, 2);
		// Order 2 gives Charlie, Alpha, Bravo, which follows the new-entry counts 2, 1 and 0 that
		// feed wrote.
		assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), rows(R.id.line_flat, R.id.title));
		pick(R.id.order, 0);
		assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), rows(R.id.line_flat, R.id.title));
		click(R.id.edit);
		// Edit puts the inactive Delta first, ahead of the active lines in their default order.
		assertEquals(Arrays.asList("Delta", "Bravo", "Charlie", "Alpha"), rows(R.id.line_flat, R.id.title));
	}

	@Test
	public void watchListsTheWatchedLinesAndStopWatchingRemovesOne() throws Exception {
		start();
		click(R.id.watch);
		// The watched lines are listed Charlie then Alpha, the reverse of the order in which they
		// were watched.
		assertEquals(Arrays.asList("Charlie", "Alpha"), rows(R.id.line_watch, R.id.title));

		click(R.id.edit);
		ListView list = Screen.find(_main.getSupportFragmentManager().findFragmentById(R.id.line_watch).getView(), ListView.class).get(0);
		// With edit on, clicking the first row, Charlie, opens the popup that holds the watch-off
		// item.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		HostApp.idle();
		Screen.tap(R.id.popup_line_watch_off);
		// Choosing watch-off brings up a dialog, and its positive button confirms the choice.
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		HostApp.idle();
		assertEquals(Arrays.asList("Alpha"), rows(R.id.line_watch, R.id.title));
		// A getId of -1 shows that the watch record itself is gone, not only its row.
		assertEquals(-1, DataResolverWatchLine.getId(LINE + "c"));
	}
}
