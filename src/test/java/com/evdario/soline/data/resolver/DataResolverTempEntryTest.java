/*
 * Checks how DataResolverTempEntry applies packet lists to the temp entry table. list wraps a JSON
 * array in a packet with flag 0 and takes its PacketEntryList, and the resolver writes from that
 * list. row reads one stored row back through the content resolver so it can be compared. The
 * update and delete test needs insert to store three rows under the first argument 7 before
 * anything else, because getCount(7) counts by that value.
 */
package com.evdario.soline.data.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.evdario.soline.common.packet.PacketEntry;
import com.evdario.soline.common.packet.PacketEntryList;
import com.evdario.soline.data.DataTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packet rules that the temp entries rest on: sequences, absent values and the delete flag. */
@RunWith(RobolectricTestRunner.class)
public class DataResolverTempEntryTest {
	private static PacketEntryList list(String items) throws Exception {
		return new PacketEntry("{\"flag\":0,\"list\":" + items + "}").getList();
	}

	private static String row(String uri) {
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DataTemp.Entry.URI,
				new String[] { "time", "flag", "text11", "text12" }, "uri='" + uri + "'", null, null)) {
			// Joins time, flag, text11 and text12 with '|' so one string can be asserted. It gives
			// null when no row has the uri, which is how the delete check proves b is gone.
			return cursor.moveToFirst() ? cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3) : null;
		}
	}

	@Test
	public void anItemWithoutSequenceStoresNothing() throws Exception {
		try {
			// The first item has a sequence and the second has none. The expected exception and a
			// count of zero together show that the first item was not kept either.
			DataResolverTempEntry.insert(7, 0, list("[{\"sequence\":1,\"uri\":\"a\"},{\"uri\":\"b\"}]"), false);
			fail();
		} catch (RuntimeException e) {
		}
		assertEquals(0, DataResolverTempEntry.getCount(7));
	}

	@Test
	public void updateKeepsAbsentValuesAndDeleteTakesOnlyFlagOne() throws Exception {
		DataResolverTempEntry.insert(7, 0, list("[{\"sequence\":1,\"uri\":\"a\",\"flag\":0,\"time\":10,\"text11\":\"x\",\"text12\":\"y\"},"
				+ "{\"sequence\":2,\"uri\":\"b\",\"flag\":0,\"time\":0},{\"sequence\":3,\"uri\":\"c\",\"flag\":0,\"time\":0}]"), false);
		// The update packet carries only text11, so time 10, flag 0 and text12 y must stay, giving
		// 10|0|z|y.
		DataResolverTempEntry.update(list("[{\"uri\":\"a\",\"text11\":\"z\"}]"), false);
		assertEquals("10|0|z|y", row("a"));

		// Only b has flag 1, while a with flag 2 and c with no flag stay, so three rows drop to
		// two.
		DataResolverTempEntry.delete(list("[{\"uri\":\"a\",\"flag\":2},{\"uri\":\"b\",\"flag\":1},{\"uri\":\"c\"}]"), false);
		assertEquals(2, DataResolverTempEntry.getCount(7));
		assertEquals(null, row("b"));
	}
}
