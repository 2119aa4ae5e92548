/*
 * Runs work events through HostApp.run against feed files written per test, then reads the results
 * back through the content resolver. setUp points the "soline.feeds" property at a fresh temporary
 * folder, and feed writes "<line uri>.json" there in the shape PluginServer reads. add and open
 * run WorkLineAdd and WorkEntryOpen and fail the test on an error. Each test writes its feeds
 * first, runs events in order and compares rows rendered as "col|col" strings, so a feed must
 * exist before the event that reads it.
 */
package com.evdario.soline.work.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evdario.soline.HostApp;
import com.evdario.soline.R;
import com.evdario.soline.cache.CacheImage1;
import com.evdario.soline.data.DataCache;
import com.evdario.soline.data.DataMain;
import com.evdario.soline.data.DataTemp;
import com.evdario.soline.data.DataWatch;
import com.evdario.soline.data.resolver.DataResolverCacheTemp;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.data.resolver.DataResolverTempLine;
import com.evdario.soline.data.serialize.DataSerializer;
import com.evdario.soline.work.WorkEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs that run without a screen: work events as the app requests them, against the plug-in
 * stand-in reading the feeds that each test writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkJobTest {
	private static final String TWITTER = "com.evdario.soline.twitter.Server";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private File _folder;
	private Application _app;

	@Before
	public void setUp() throws Exception {
		_folder = temp.newFolder("feeds");
		// PluginServer.getFolder reads this property, and a new folder per test keeps one test's
		// feeds out of the next.
		System.setProperty("soline.feeds", _folder.getPath());
		_app = RuntimeEnvironment.getApplication();
	}

	private static String uri(String name) {
		return TWITTER + ":" + name;
	}

	/**
	 * Writes the feed of the line "name": entries with the given sequences, each with an image
	 * when images is true, and the action answers given.
	 */
	private void feed(String name, boolean login, boolean images, JSONObject actions, long... sequences) throws Exception {
		JSONArray entries = new JSONArray();
		for (long sequence : sequences) {
			// For sequence 5 the entry uri is the line uri plus "/5", time is 5000 and text11 is
			// "entry 5", which entries later reads back as "5|entry 5".
			JSONObject item = new JSONObject().put("sequence", sequence).put("uri", uri(name) + "/" + sequence).put("flag", 0)
					.put("time", sequence * 1000).put("text11", "entry " + sequence);
			if (images) {
				File image = temp.newFile(name + sequence + ".png");
				try (FileOutputStream out = new FileOutputStream(image)) {
					// A 2×2 PNG is written to the temp root, such as "a1.png" for line a and
					// sequence 1, and its file: uri is listed so PluginServer.download can copy
					// it.
					Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				item.put("images", new JSONArray().put(image.toURI().toString()));
			}
			entries.put(item);
		}
		JSONObject line = new JSONObject().put("title", "title " + name).put("account", "alice")
				.put("kind", "kind " + name).put("flag", 2).put("view", 0);
		JSONObject feed = new JSONObject().put("line", line).put("login", login).put("entries", entries);
		if (actions != null)
			feed.put("actions", actions);
		// The file name is the line uri plus ".json", the exact name PluginServer.read looks for
		// first.
		try (FileOutputStream out = new FileOutputStream(new File(_folder, uri(name) + ".json"))) {
			out.write(feed.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void feed(String name, long... sequences) throws Exception {
		feed(name, false, false, null, sequences);
	}

	private List<String> rows(Uri table, String where, String order, String... columns) {
		List<String> rtn = new ArrayList<String>();
		// where and order are passed to the resolver as given; each row's columns are joined with
		// "|" in the order asked, a null value showing as "null".
		try (Cursor cursor = _app.getContentResolver().query(table, columns, where, null, order)) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < columns.length; i++)
					row.append(i == 0 ? "" : "|").append(cursor.getString(i));
				rtn.add(row.toString());
			}
		}
		return rtn;
	}

	private List<String> entries(long line) {
		return rows(DataTemp.Entry.URI, "line=" + line, "sequence", "sequence", "text11");
	}

	/**
	 * Returns the new main line's id from WorkLineAdd.getId; the event's own message is shown when
	 * it ends in error.
	 */
	private long add(String... names) {
		ArrayList<String> uris = new ArrayList<String>();
		for (String name : names)
			uris.add(uri(name));
		WorkLineAdd add = new WorkLineAdd(uris);
		HostApp.run(add);
		assertFalse(add.getMessage(), add.isError());
		return add.getId();
	}

	private long open(String name) {
		// The temp line id is read before the event runs and passed to it, so later entry queries
		// use the same id.
		long line = DataResolverTempLine.getId(uri(name));
		WorkEntryOpen open = new WorkEntryOpen(uri(name), line);
		HostApp.run(open);
		assertFalse(open.getMessage(), open.isError());
		return line;
	}

	// J4
	@Test
	public void addStoresEachLineOnceWithItsPluginData() throws Exception {
		feed("a", 1);
		feed("b", 1);
		add("a", "b");
		// Rows are ordered by uri, so a precedes b; server is the bind action, and title, account
		// and kind come from each feed's line object.
		assertEquals(Arrays.asList(uri("a") + "|" + TWITTER + "|title a|alice|kind a", uri("b") + "|" + TWITTER + "|title b|alice|kind b"),
				rows(DataMain.Line.URI, null, "uri", "uri", "server", "title", "account", "kind"));

		WorkLineAdd again = new WorkLineAdd(uri("a"));
		HostApp.run(again);
		// Adding a line that is already stored ends with the message work_line_add_msg_1.
		assertEquals(_app.getString(R.string.work_line_add_msg_1), again.getMessage());
	}

	// J5, J6
	@Test
	public void openStoresHeaderAndEntriesThenNextAndPrevFetchNewerAndOlder() throws Exception {
		feed("a", 5, 6);
		long line = open("a");
		assertEquals(Arrays.asList("title a"), rows(DataTemp.Header.URI, "line=" + line, null, "title"));
		assertEquals(Arrays.asList("5|entry 5", "6|entry 6"), entries(line));

		// The rewritten feed adds 3, 4 and 7 around the stored 5 and 6: next takes entries above
		// 6, giving 7, prev those below 5, giving 3 and 4, and the table sorted by sequence reads
		// 3 to 7.
		feed("a", 3, 4, 5, 6, 7);
		HostApp.run(new WorkEntryNext(uri("a"), line));
		assertEquals(Arrays.asList("5|entry 5", "6|entry 6", "7|entry 7"), entries(line));
		HostApp.run(new WorkEntryPrev(uri("a"), line));
		assertEquals(Arrays.asList("3|entry 3", "4|entry 4", "5|entry 5", "6|entry 6", "7|entry 7"), entries(line));
	}

	// J7
	@Test
	public void entryImagesReachTheImageCache() throws Exception {
		feed("a", false, true, null, 1);
		open("a");
		String image = new File(temp.getRoot(), "a1.png").toURI().toString();
		assertEquals(1, rows(DataCache.Temp.URI, null, null, "uri").size());
		assertTrue(CacheImage1.isFile(CacheImage1.KIND.TEMP, DataResolverCacheTemp.getId(image)));
	}

	// J9, J10
	@Test
	public void lineEventsChangeTheStoredLinesAsThePopupsAsk() throws Exception {
		feed("a", 1);
		feed("b", 1);
		add("a", "b");
		long a = DataResolverMainLine.getId(uri("a"));
		HostApp.run(new WorkLineActive1(a, false));
		HostApp.run(new WorkLineView1(a, 1));
		// Ordered by uri, a's row shows inactive 1 and view 1 while b keeps 0 and 0;
		// WorkLineActive2 then marks every line of the server with account "alice", so b becomes
		// inactive too.
		assertEquals(Arrays.asList("1|1", "0|0"), rows(DataMain.Line.URI, null, "uri", "inactive", "view"));
		HostApp.run(new WorkLineActive2(TWITTER, "alice", null, false));
		assertEquals(Arrays.asList("1", "1"), rows(DataMain.Line.URI, null, "uri", "inactive"));

		WorkDisconnect1 disconnect = new WorkDisconnect1(a);
		HostApp.run(disconnect);
		assertFalse(disconnect.isError());
		// Deleting by id leaves only b; WorkLineDelete2 then removes lines by server and kind
		// "kind b", emptying the table.
		HostApp.run(new WorkLineDelete1(a));
		assertEquals(Arrays.asList(uri("b")), rows(DataMain.Line.URI, null, null, "uri"));
		HostApp.run(new WorkLineDelete2(TWITTER, null, "kind b"));
		assertEquals(0, DataResolverMainLine.getCount());
	}

	// J11
	@Test
	public void actionUpdatesAndDeletesEntriesAsItsFlagsSay() throws Exception {
		// The answer rewrites entry 1's text to "liked" and gives entry 2 flag 1; afterwards entry
		// 1 remains as "1|liked" and entry 2 is gone.
		JSONObject answer = new JSONObject().put("flag", 0).put("list", new JSONArray()
				.put(new JSONObject().put("uri", uri("a") + "/1").put("text11", "liked"))
				.put(new JSONObject().put("uri", uri("a") + "/2").put("flag", 1)));
		// actions is keyed by entry uri, and since no file bears the name "…:a/1",
		// PluginServer.read finds this feed by scanning for one whose actions hold that uri.
		feed("a", false, false, new JSONObject().put(uri("a") + "/1", answer), 1, 2);
		long line = open("a");
		WorkAction action = new WorkAction(uri("a") + "/1");
		HostApp.run(action);
		assertFalse(action.getMessage(), action.isError());
		assertEquals(Arrays.asList("1|liked"), entries(line));
	}

	// J12
	@Test
	public void updateRefreshesStoredLinesFromTheFeeds() throws Exception {
		feed("a", 1);
		add("a");
		HostApp.run(new WorkWatchAdd(uri("a")));
		String text = new String(Files.readAllBytes(new File(_folder, uri("a") + ".json").toPath()), StandardCharsets.UTF_8);
		// The title is changed in the file itself; WorkLineUpdate must carry it into the main
		// table and WorkWatchUpdate into the watch table filled above.
		Files.write(new File(_folder, uri("a") + ".json").toPath(), text.replace("title a", "renamed").getBytes(StandardCharsets.UTF_8));
		HostApp.run(new WorkLineUpdate());
		HostApp.run(new WorkWatchUpdate());
		assertEquals(Arrays.asList("renamed"), rows(DataMain.Line.URI, null, null, "title"));
		assertEquals(Arrays.asList("renamed"), rows(DataWatch.Line.URI, null, null, "title"));
	}

	// J13
	@Test
	public void loginEndsWithAuthAndTheSameEventLoadsOnceLoggedIn() throws Exception {
		feed("a", true, false, null, 1);
		long line = DataResolverTempLine.getId(uri("a"));
		WorkEntryOpen open = new WorkEntryOpen(uri("a"), line);
		HostApp.run(open);
		// With "login" true PluginServer.getState answers 1, and the open ends asking for auth
		// with no entries stored.
		assertTrue(open.isAuth());
		assertEquals(0, entries(line).size());

		feed("a", false, false, null, 1);
		// A serialize and unserialize round trip gives a copy of the same event; run after the
		// login flag is cleared, it stores entry 1.
		WorkEvent again = (WorkEvent) DataSerializer.unserialize(DataSerializer.serialize(open));
		HostApp.run(again);
		assertEquals(Arrays.asList("1|entry 1"), entries(line));
	}

	// J14
	@Test
	public void watchWritesTheNewsCount() throws Exception {
		feed("a", 1, 2);
		add("a");
		open("a");
		WorkWatchAdd watch = new WorkWatchAdd(uri("a"));
		HostApp.run(watch);
		assertFalse(watch.isError());
		feed("a", 1, 2, 3, 4, 5);
		WorkWatchGet get = new WorkWatchGet();
		HostApp.run(get);
		// open stored sequences 1 and 2 and the feed now runs to 5, so entries above 2 are 3, 4
		// and 5, giving a news count of 3 in both the main and watch line rows.
		assertEquals(1, get.getCount());
		assertEquals(Arrays.asList("3"), rows(DataMain.Line.URI, null, null, "news"));
		assertEquals(Arrays.asList("3"), rows(DataWatch.Line.URI, null, null, "news"));
	}

	// J15
	@Test
	public void clearEmptiesTempAndTheImageCache() throws Exception {
		feed("a", false, true, null, 1);
		long line = open("a");
		// The cache id is read before clearing, because WorkTempClear deletes the row it comes
		// from.
		long image = DataResolverCacheTemp.getId(new File(temp.getRoot(), "a1.png").toURI().toString());
		HostApp.run(new WorkTempClear());
		assertEquals(0, entries(line).size());
		assertEquals(0, rows(DataTemp.Header.URI, null, null, "title").size());
		assertEquals(0, rows(DataCache.Temp.URI, null, null, "uri").size());
		assertFalse(CacheImage1.isFile(CacheImage1.KIND.TEMP, image));
	}
}
