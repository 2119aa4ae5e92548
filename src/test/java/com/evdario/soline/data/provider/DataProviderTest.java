/*
 * Exercises the data provider through the application's ContentResolver, by authority and table
 * path, using plain column names. Tests cover the main line, watch line, cache temp and temp entry
 * tables. Each test inserts its own rows and checks queries, updates, deletes and a bulk insert by
 * row counts, so the counts assume an empty store at the start of each test.
 */
package com.evdario.soline.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J24: the data store, through the DataProvider that the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
	private static final Uri MAIN_LINE = Uri.parse("content://com.evdario.soline.data/main/line");

	/**
	 * JUnit makes a new instance for each test, so the resolver is taken from that test's
	 * application.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Fills every column the main line insert is given; only uri and title vary between calls.
	 */
	private static ContentValues line(String uri, String title) {
		ContentValues values = new ContentValues();
		values.put("uri", uri);
		values.put("flag", 0);
		values.put("server", "com.evdario.soline.twitter.Server");
		values.put("account", "me");
		values.put("kind", "home");
		values.put("title", title);
		values.put("view", 0);
		values.put("inactive", 0);
		values.put("news", 0);
		return values;
	}

	/**
	 * Counts rows matching an SQL where clause, or all rows when it is null; try-with-resources
	 * closes the cursor.
	 */
	private int count(Uri uri, String selection) {
		try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void mainLineRowsAreInsertedQueriedUpdatedAndDeleted() {
		Uri row = resolver.insert(MAIN_LINE, line("com.evdario.soline.twitter.Server:a", "A"));
		assertNotNull(row);
		// The uri column is unique: a second row with it is refused.
		assertNull(resolver.insert(MAIN_LINE, line("com.evdario.soline.twitter.Server:a", "B")));
		resolver.insert(MAIN_LINE, line("com.evdario.soline.twitter.Server:b", "B"));

		ContentValues change = new ContentValues();
		change.put("title", "A2");
		// The where clause matches no row by title, yet one row is updated: on a row uri the
		// provider updates that row and does not apply the given selection.
		assertEquals(1, resolver.update(row, change, "title='ignored'", null));
		try (Cursor cursor = resolver.query(row, new String[] {"title"}, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("A2", cursor.getString(0));
		}
		// A distinct query over the grouping columns folds both rows into one.
		try (Cursor cursor = resolver.query(MAIN_LINE.buildUpon().appendQueryParameter("distinct", "true").build(),
				new String[] {"server", "account"}, null, null, null)) {
			assertEquals(1, cursor.getCount());
		}

		// Of the three inserts one was refused, so after deleting row a only the b line remains.
		assertEquals(1, resolver.delete(row, null, null));
		assertEquals(1, count(MAIN_LINE, null));
	}

	@Test
	public void watchAndCacheTablesStoreTheirRows() {
		ContentValues watch = new ContentValues();
		watch.put("uri", "com.evdario.soline.twitter.Server:a");
		watch.put("flag", 2);
		watch.put("server", "com.evdario.soline.twitter.Server");
		watch.put("title", "A");
		watch.put("sequence", 5L);
		watch.put("time", 1000L);
		watch.put("option", 0);
		watch.put("news", 0);
		Uri watchLine = Uri.parse("content://com.evdario.soline.data/watch/line");
		assertNotNull(resolver.insert(watchLine, watch));
		assertEquals(1, count(watchLine, "sequence=5"));

		ContentValues image = new ContentValues();
		image.put("uri", "file:///a.png");
		Uri cacheTemp = Uri.parse("content://com.evdario.soline.data/cache/temp");
		Uri imageRow = resolver.insert(cacheTemp, image);
		assertNotNull(imageRow);
		// The ? in the clause is filled from the argument array, so the uri needs no quoting;
		// deleting on the table uri applies the selection.
		assertEquals(1, resolver.delete(cacheTemp, "uri=?", new String[] {"file:///a.png"}));
		assertEquals(0, count(cacheTemp, null));
	}

	@Test
	public void bulkInsertIntoTempStoresNothingWhenOneRowFails() {
		Uri entry = Uri.parse("content://com.evdario.soline.data/temp/entry");
		ContentValues good = new ContentValues();
		good.put("line", 1L);
		good.put("state", 0);
		good.put("sequence", 1L);
		good.put("uri", "e1");
		good.put("flag", 0);
		good.put("time", 1L);
		// A copy of good with a new uri and no time, so only the missing time column can make this
		// row fail.
		ContentValues noTime = new ContentValues(good);
		noTime.put("uri", "e2");
		noTime.remove("time");

		// -1 followed by zero stored rows shows the batch is all or nothing: the good row before
		// the failing one is not kept either.
		assertEquals(-1, resolver.bulkInsert(entry, new ContentValues[] {good, noTime}));
		assertEquals(0, count(entry, null));
		// The same good row stores on its own, so the earlier failure came from the other row
		// alone.
		assertEquals(1, resolver.bulkInsert(entry, new ContentValues[] {good}));
		assertEquals(1, count(entry, null));
	}
}
