/*
 * Maintains the DataTemp.Entry table of entries grouped by a line id and built from
 * PacketEntryList packets. It offers a bulk insert, a field-wise update and a flag-driven delete
 * keyed by each item's uri, plus per-line deletes, state changes and aggregates. Methods with a
 * notify flag leave observers alone when it is false, so a caller can chain several changes and
 * notify once through notifyChange. The aggregate readers return -1 when their query throws.
 */
package com.evdario.soline.data.resolver;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.evdario.soline.common.packet.PacketEntryItem;
import com.evdario.soline.common.packet.PacketEntryList;
import com.evdario.soline.common.utility.UtilityFlag;
import com.evdario.soline.data.DataTemp;

public class DataResolverTempEntry {
	/**
	 * All ContentValues are built before anything is written, so an item with a null sequence
	 * throws before any row is inserted. The bulk insert must report exactly list.length() rows,
	 * or a RuntimeException follows.
	 */
	public final static void insert(long line, int state, PacketEntryList list, boolean notify) throws Exception {
		int i, length = list.length();
		ContentValues vlist[] = new ContentValues[length];
		
		for(i = 0; i < length; i++) {
			PacketEntryItem item = list.getItem(i);
			
			Long sequence = item.getSequence();
			if(sequence == null)
				throw new RuntimeException();
			
			ContentValues values = new ContentValues();
			values.put("line", line);
			values.put("state", state);
			values.put("sequence", sequence);
			values.put("uri", item.getUri());
			values.put("flag", item.getFlag());
			values.put("time", item.getTime());
			values.put("text11", item.getText11());
			values.put("text12", item.getText12());
			values.put("text13", item.getText13());
			values.put("text21", item.getText21());
			values.put("text22", item.getText22());
			values.put("text23", item.getText23());
			values.put("text31", item.getText31());
			values.put("text32", item.getText32());
			values.put("text33", item.getText33());
			
			vlist[i] = values;
		}
		
		if(DataResolver.resolver().bulkInsert(DataTemp.Entry.URI, vlist) != length)
			throw new RuntimeException();
		
		if(notify)
			DataResolver.resolver().notifyChange(DataTemp.Entry.URI, null);
	}

	/**
	 * Each item updates every row sharing its uri and writes only its non-null fields, so a null
	 * field keeps the stored value. Observers are notified once after the whole list, not per
	 * item.
	 */
	public final static void update(PacketEntryList list, boolean notify) throws Exception {
		int i, length = list.length();
		
		for(i = 0; i < length; i++) {
			PacketEntryItem item = list.getItem(i);
			
			String uri = item.getUri();
			Integer flag = item.getFlag();
			Long time = item.getTime();
			String text11 = item.getText11();
			String text12 = item.getText12();
			String text13 = item.getText13();
	        String text21 = item.getText21();
	        String text22 = item.getText22();
	        String text23 = item.getText23();
	        String text31 = item.getText31();
	        String text32 = item.getText32();
	        String text33 = item.getText33();
	        
	        StringBuilder where = new StringBuilder();
	        where.append("uri");
	        where.append('=');
	        where.append(DatabaseUtils.sqlEscapeString(uri));
	        
			ContentValues values = new ContentValues();
			if(flag != null)
				values.put("flag", flag);
			if(time != null)
				values.put("time", time);
			if(text11 != null)
				values.put("text11", text11);
			if(text12 != null)
				values.put("text12", text12);
			if(text13 != null)
				values.put("text13", text13);
			if(text21 != null)
				values.put("text21", text21);
			if(text22 != null)
				values.put("text22", text22);
			if(text23 != null)
				values.put("text23", text23);
			if(text31 != null)
				values.put("text31", text31);
			if(text32 != null)
				values.put("text32", text32);
			if(text33 != null)
				values.put("text33", text33);

			if(DataResolver.resolver().update(DataTemp.Entry.URI, values, where.toString(), null) < 0)
				throw new RuntimeException();
		}
		
		if(notify)
			DataResolver.resolver().notifyChange(DataTemp.Entry.URI, null);
	}

	public final static void delete(PacketEntryList list, boolean notify) throws Exception {
		int i, length = list.length();
		
		for(i = 0; i < length; i++) {
			PacketEntryItem item = list.getItem(i);
			
			String uri = item.getUri();
			Integer flag = item.getFlag();
			// only entries carrying flag bit 1 are removed
			if(flag != null && UtilityFlag.is(flag, 1)) {
				// A null flag counts as unset, so that item is kept; a delete that matches no row
				// is not an error.
				String s = DatabaseUtils.sqlEscapeString(uri);
				
		        if(DataResolver.resolver().delete(DataTemp.Entry.URI, "uri=" + s, null) < 0)
		        	throw new RuntimeException();
			}
		}
		
		if(notify)
			DataResolver.resolver().notifyChange(DataTemp.Entry.URI, null);
	}

	/**
	 * line is a long concatenated straight into the filter, so it needs no escaping, e.g. line=42.
	 */
	public final static void delete(long line, boolean notify) {
		if(DataResolver.resolver().delete(DataTemp.Entry.URI, "line=" + line, null) < 0)
			throw new RuntimeException();
		
		if(notify)
			DataResolver.resolver().notifyChange(DataTemp.Entry.URI, null);
	}

	public final static void delete() {
		if(DataResolver.resolver().delete(DataTemp.Entry.URI, null, null) < 0)
			throw new RuntimeException();
		
		DataResolver.resolver().notifyChange(DataTemp.Entry.URI, null);
	}

	/**
	 * count(*) always yields one row, so a line with no entries gives 0 rather than throwing.
	 */
	public final static int getCount(long line) {
		return DataResolver.getData(Integer.class, DataTemp.Entry.URI, "count(*)", "line=" + line, null);
	}

	/**
	 * Sets the same state on every entry of the line; zero matches is accepted.
	 */
	public final static void setState(long line, int value, boolean notify) {
		ContentValues values = new ContentValues();
		values.put("state", value);
		
		if(DataResolver.resolver().update(DataTemp.Entry.URI, values, "line=" + line, null) < 0)
			throw new RuntimeException();
		
		if(notify)
			DataResolver.resolver().notifyChange(DataTemp.Entry.URI, null);
	}

	/**
	 * Takes max(sequence) over the line's entries and falls back to -1 when the query or
	 * conversion throws.
	 */
	public final static long getLatestSequence(long line) {
		long rtn = -1;
		
		try {
			StringBuilder column = new StringBuilder();
			column.append("max(");
			column.append("sequence");
			column.append(")");
			
			rtn = DataResolver.getData(Long.class, DataTemp.Entry.URI, column.toString(), "line=" + line, null);
		} catch(Exception e) {}
		
		return rtn;
	}

	/**
	 * Same flow as getLatestSequence but with min(sequence).
	 */
	public final static long getOldestSequence(long line) {
		long rtn = -1;
		
		try {
			StringBuilder column = new StringBuilder();
			column.append("min(");
			column.append("sequence");
			column.append(")");
			
			rtn = DataResolver.getData(Long.class, DataTemp.Entry.URI, column.toString(), "line=" + line, null);
		} catch(Exception e) {}
		
		return rtn;
	}

	/**
	 * Takes max(time) over the line's entries, with -1 on failure.
	 */
	public final static long getLatestTime(long line) {
		long rtn = -1;
		
		try {
			StringBuilder column = new StringBuilder();
			column.append("max(");
			column.append("time");
			column.append(")");
			
			rtn = DataResolver.getData(Long.class, DataTemp.Entry.URI, column.toString(), "line=" + line, null);
		} catch(Exception e) {}
		
		return rtn;
	}

	/**
	 * Any exception from notifying is swallowed.
	 */
	public final static void notifyChange() {
		try {
			DataResolver.resolver().notifyChange(DataTemp.Entry.URI, null);
		} catch (Exception e) {}
	}
}
