/*
 * Shows the lines from the main data store as a flat list, grouped by server, while the line list
 * setting is DISP and the display setting is FLAT; otherwise the fragment's view is hidden.
 * setView reads those settings and restarts loader 0, which queries with a filter and sort order
 * built from the edit and order settings. The loaded cursor is passed to Adapter, which fills
 * reusable Item rows and caches the edit flag and the current line id. Setting and work
 * notifications refresh the view, the current-line marker or the row to scroll to. Taps either
 * open a line or show its item popup.
 */
package com.evdario.soline.view.menu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.data.DataMain;
import com.evdario.soline.data.loader.DataLoader;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.msg.event.EventMain;
import com.evdario.soline.msg.notify.NotifyWork;
import com.evdario.soline.setting.Setting;
import com.evdario.soline.setting.SettingLine;
import com.evdario.soline.setting.SettingLineDisp;
import com.evdario.soline.setting.SettingLineEdit;
import com.evdario.soline.setting.SettingLineList;
import com.evdario.soline.setting.SettingLineOrder;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.view.IconServer;
import com.evdario.soline.win.popup.PopupLineItem;
import com.evdario.soline.work.WorkEvent;
import com.evdario.soline.work.event.WorkLineAdd;

public class ListLineFlat extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>,
															  Setting.OnNotifyListener,
															  NotifyWork.OnNotifyListener,
															  AdapterView.OnItemClickListener,
															  AdapterView.OnItemLongClickListener {
	
	/**
	 * Built in onCreate, so it lives across view re-creation; only the ListView is rebuilt.
	 */
	private Adapter _adapter;
	private ListView _view_list;
	private View _view_empty;
	
	/**
	 * Line id to scroll to once the next cursor arrives; set by onWorkEnd and cleared in
	 * onLoadFinished after use.
	 */
	private Long _select;
	
	
	
	
	//## COMPONENT
	
	@Override
	public void onCreate(final Bundle instance) {
		super.onCreate(instance);
		try {
			
			final Context context = getSherlockActivity();
			
			// The adapter starts with no cursor; rows only appear once onLoadFinished swaps one
			// in.
			_adapter = new Adapter(context);
			
			// Registered here and released in onDestroy, so notifications can arrive while no view
			// exists; setView checks getView for null.
			Setting.register(this);
			NotifyWork.register(this);
			
		} catch (Exception e) { UtilityLog.error(e); }
	}
	
	@Override
	public void onDestroy() {
		try {
			
			Setting.unregister(this);
			NotifyWork.unregister(this);
			
		} catch (Exception e) { UtilityLog.error(e); }
		super.onDestroy();
	}
	
	
	
	
	//## LAYOUT
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle instance) {
		return inflater.inflate(R.layout.list_line_flat_1, container, false);
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle instance) {
		super.onViewCreated(view, instance);
		try {
			
			_view_list = (ListView)view.findViewById(R.id.list);
			_view_empty = view.findViewById(R.id.empty);
			
			_view_list.setAdapter(_adapter);
			
			_view_list.setEmptyView(_view_empty);
			_view_list.setOnItemClickListener(this);
			_view_list.setOnItemLongClickListener(this);
			// setEmptyView has already applied the state of the still cursor-less adapter; this
			// hides the empty view again until the adapter next reports a data change.
			_view_empty.setVisibility(View.INVISIBLE);
			
			// Starts the first load if the flat display is active, and sets the fragment's
			// visibility.
			setView();
			
		} catch (Exception e) { UtilityLog.error(e); }
	}
	
	@Override
	public void onDestroyView() {
		try {
			
			// Detaches the adapter from the old ListView; the adapter itself is reused by the next
			// view.
			_view_list.setAdapter(null);
			
		} catch (Exception e) { UtilityLog.error(e); }
		super.onDestroyView();
	}
	
	
	
	
	//## LOADER
	
	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle instance) {
		Loader<Cursor> rtn = null;
		try {
			
			// Settings are read at load time, so a change only takes effect through restartLoader
			// in setView.
			final String where = getWhere(SettingLineEdit.getValue());
			final String order = getOrder(SettingLineOrder.getValue());
			rtn = new DataLoader(getSherlockActivity(), DataMain.Line.URI, TEXT.COLUMN, where, null, order);
			
		} catch (Exception e) { UtilityLog.error(e); }
		return rtn;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		try {
			
			_adapter.swapCursor(cursor);
			
			// A selection stored before the new rows existed is applied only now, when their
			// positions can be found.
			if (_select != null) {
				setSelection(_select);
				_select = null;
			}
			
		} catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		try {
			
			// Drops the adapter's reference to the cursor the loader is about to release.
			_adapter.swapCursor(null);
			
		} catch (Exception e) { UtilityLog.error(e); }
	}
	
	
	
	
	//## NOTIFY
	
	@Override
	public void onSettingChanged(final String key) {
		try {
			
			// The list, display, order and edit keys all rebuild the view and reload; the
			// current-line key only moves the marker without reloading.
			if (key == "line_list") {
				setView();
			} else if (key == "line_disp") {
				setView();
			} else if (key == "line_order") {
				setView();
			} else if (key == "line_edit") {
				setView();
			} else if (key == "line") {
				_adapter.setCurrent(true);
			}
			
		} catch (Exception e) { UtilityLog.error(e); }
	}
	
	
	
	
	//## NOTIFYWORK
	
	@Override
	public void onWorkStart(WorkEvent work) {
	}
	
	@Override
	public void onWorkEnd(WorkEvent work) {
		try {
			
			// Selection is stored before the marker refresh, so both take effect on the same added
			// line.
			setSelection(work);
			setCurrent(work);
			
		} catch (Exception e) { UtilityLog.error(e); }
	}
	
	
	
	
	//## LISTENER
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		try {
			try {
				
				// While busy, SkipException jumps to the empty catch below and the tap is ignored.
				if (Busy.isBusy()) { throw new App.SkipException(); }
				
				// In edit mode a tap shows the item popup instead of opening the line.
				if (SettingLineEdit.getValue()) {
					
					final Rect rect = new Rect();
					view.getGlobalVisibleRect(rect);
					
					final PopupLineItem popup = new PopupLineItem(getSherlockActivity(), null);
					// The popup is placed at the row's top edge in screen coordinates, from
					// getGlobalVisibleRect.
					popup.show(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.top, id);
					
				} else {
					
					// The row id is resolved into the uri and view type that EventMain.open needs.
					final String uri = DataResolverMainLine.getUri(id);
					final int viewType = DataResolverMainLine.getView(id);
					
					EventMain.open(uri, viewType, true);
					
				}
				
			} catch (App.SkipException e) {
				// SKIP OPERATION
			}
		} catch (Exception e) { UtilityLog.error(e); }
	}
	
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		try {
			try {
				
				if (Busy.isBusy()) { throw new App.SkipException(); }
				
				final Rect rect = new Rect();
				view.getGlobalVisibleRect(rect);
				
				final PopupLineItem popup = new PopupLineItem(getSherlockActivity(), null);
				popup.show(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.top, id);
				
			} catch (App.SkipException e) {
				// SKIP OPERATION
			}
		} catch (Exception e) { UtilityLog.error(e); }
		// Returning true consumes the long press, so onItemClick is not fired for it as well.
		return true;
	}
	
	
	
	
	//## INTERNAL
	private void setView() {
		
		final SettingLineList.VALUE list = SettingLineList.getValue();
		final SettingLineDisp.VALUE disp = SettingLineDisp.getValue();
		// Active only for the pair DISP and FLAT; any other list value makes it false whatever the
		// display value is.
		final boolean active = (list == SettingLineList.VALUE.DISP) ? (disp == SettingLineDisp.VALUE.FLAT) : false;
		
		if (_adapter != null) {
			// Refreshes only the cached edit flag without notifying, because the restarted loader
			// below redraws the rows.
			_adapter.setView(false);
		}
		
		if (active) {	// IF ACTIVE THEN RESTART LOADER
			// Restarting loader 0 rebuilds it through onCreateLoader with the current filter and
			// order.
			getLoaderManager().restartLoader(0, null, this);
		}
		
		final View view = getView();
		if (view != null) {
			// GONE takes the hidden fragment out of the layout entirely.
			view.setVisibility(active ? View.VISIBLE : View.GONE);
		}
		
	}
	
	/**
	 * Linear scan over the list's positions; it selects the first row with a matching id and does
	 * nothing if none matches.
	 */
	private void setSelection(final long id) {
		final int listc = _view_list.getCount();
		for (int i = 0; i < listc; i++) {
			if (_view_list.getItemIdAtPosition(i) == id) {
				_view_list.setSelection(i);
				break;
			}
		}
	}
	
	private void setSelection(final WorkEvent work) {
		try {
			_select = null;
			
			// When the fragment is not visible no selection is stored; _select was already cleared
			// above.
			if (!this.isVisible()) { throw new App.SkipException(); }
			
			long id = -1;
			
			// Only line additions carry an id to select; any other work leaves _select null.
			if (work instanceof WorkLineAdd) {
				id = ((WorkLineAdd)work).getId();
			}
			
			if (id != -1) {
				_select = id;
			}
			
		} catch (App.SkipException e) {
			// SKIP OPERATION
		}
	}
	
	private void setCurrent(final WorkEvent work) {
		if (work instanceof WorkLineAdd) {
			_adapter.setCurrent(true);
		}
	}
	
	
	
	
	//## STATIC
	private static final String getWhere(final boolean edit) {
		String rtn = null;
		
		final StringBuilder text = new StringBuilder();
		
		// Outside edit mode only rows whose inactive column equals INACTIVE.OFF are listed, giving
		// "(inactive=" followed by that value and ")"; in edit mode the method returns null, so
		// all lines are shown.
		if (!edit) {
			text.append('(');
			text.append("inactive");
			text.append("=");
			text.append(DataMain.Line.INACTIVE.OFF);
			text.append(')');
		}
		
		if (text.length() > 0) {
			rtn = text.toString();
		}
		
		return rtn;
	}
	
	private static final String getOrder(final SettingLineOrder.VALUE order) {
		String rtn = null;
		// An order value with no case here leaves rtn null, which is passed on as the sort order.
		switch (order) {
			case ADD : rtn = TEXT.ORDER.ADD; break;
			case NAME : rtn = TEXT.ORDER.NAME; break;
			case NEWS : rtn = TEXT.ORDER.NEWS; break;
		}
		return rtn;
	}
	
	/**
	 * Returns the id of the line stored in SettingLine, or -1 while that setting holds NOVALUE.
	 */
	private static final long getCurrent() {
		long rtn = -1;
		
		final String uri = SettingLine.getValue();
		if (uri != SettingLine.NOVALUE) {
			rtn = DataResolverMainLine.getId(uri);
		}
		
		return rtn;
	}
	
	
	
	
	//## FIELD
	private static final class TEXT {
		/**
		 * Projection for the loader; bindView looks each column up by name, so it must contain all
		 * six.
		 */
		public static final String[] COLUMN = {
			BaseColumns._ID,
			"server",
			"title",
			"text_",
			"inactive",
			"news",
		};
		
		public static final class ORDER {
			/**
			 * Every order sorts by server first so a server's lines stay together; ADD then puts
			 * the highest id first, NAME sorts by title, NEWS puts the highest news value first.
			 */
			public static final String ADD = "server" + " " + "asc" + ", " + BaseColumns._ID + " " + "desc";
			public static final String NAME = "server" + " " + "asc" + ", " + "title" + " " + "asc";
			public static final String NEWS = "server" + " " + "asc" + ", " + "news" + " " + "desc";
		}
	}
	
	private static final class Adapter extends CursorAdapter {
		
		/**
		 * Cached copies of the edit setting and current line id, so that bindView does not read
		 * settings for each row.
		 */
		private boolean _edit;
		private long _current;
		
		public Adapter(final Context context) {
			super(context, null, false);
			
			/* INITIALIZE */
			_edit = SettingLineEdit.getValue();
			// Taken when the adapter is built; later changes only show after setCurrent or setView
			// is called.
			_current = ListLineFlat.getCurrent();
		}

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			// Each new row gets its own Item, whose child views bindView fills on every recycle.
			return new Item(context);
		}

		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			try {
				
				int ID = cursor.getColumnIndex(BaseColumns._ID);
				int SERVER = cursor.getColumnIndex("server");
				int TITLE = cursor.getColumnIndex("title");
				int TEXT = cursor.getColumnIndex("text_");
				int INACTIVE = cursor.getColumnIndex("inactive");
				int NEWS = cursor.getColumnIndex("news");
				
				final long id = cursor.getLong(ID);
				final String server = cursor.getString(SERVER);
				final String title = cursor.getString(TITLE);
				final String text = cursor.getString(TEXT);
				final int inactive = cursor.getInt(INACTIVE);
				final int news = cursor.getInt(NEWS);
				
				final Item item = (Item)view;
				item.setIcon(server, inactive);
				item.setTitle(title, inactive);
				item.setText(text, inactive);
				
				// Edit mode shows the edit marker and hides the news and current markers;
				// otherwise news shows for a count above zero and the current marker only on the
				// row whose id equals _current.
				if (_edit) {
					
					item.setNews(false);
					item.setEdit(true);
					item.setCurrent(false);
					
				} else {
					
					item.setNews((news > 0));
					item.setEdit(false);
					item.setCurrent(id == _current);
					
				}
				
			} catch (Exception e) { UtilityLog.error(e); }
		}
		
		/**
		 * With notify false only the flag changes, and visible rows keep their old state until
		 * they are rebound.
		 */
		public void setView(final boolean notify) {
			_edit = SettingLineEdit.getValue();
			
			if (notify) {
				notifyDataSetChanged();
			}
		}
		
		public void setCurrent(final boolean notify) {
			_current = ListLineFlat.getCurrent();
			
			if (notify) {
				notifyDataSetChanged();
			}
		}
		
	}
	
	private static final class Item extends FrameLayout {
		
		private final IconServer _view_icon;
		private final TextView _view_title;
		private final TextView _view_text;
		private final View _view_news;
		private final View _view_edit;
		private final View _view_current;
		
		public Item(final Context context) {
			super(context);
			
			View.inflate(context, R.layout.list_line_flat_2, this);
			
			_view_icon = (IconServer)findViewById(R.id.icon);
			_view_title = (TextView)findViewById(R.id.title);
			_view_text = (TextView)findViewById(R.id.text);
			_view_news = findViewById(R.id.news);
			_view_edit = findViewById(R.id.edit);
			_view_current = findViewById(R.id.current);
			
		}
		
		public void setIcon(final String server, final int inactive) {
			_view_icon.set(server);
			// A line whose inactive value is not INACTIVE.OFF has its icon, title and text
			// disabled.
			_view_icon.setEnabled((inactive == DataMain.Line.INACTIVE.OFF));
		}
		
		public void setTitle(final String text, final int inactive) {
			_view_title.setText(text);
			_view_title.setEnabled((inactive == DataMain.Line.INACTIVE.OFF));
		}
		
		public void setText(final String text, final int inactive) {
			_view_text.setText(text);
			// Empty or null text removes the second line from the row layout instead of leaving a
			// blank gap.
			_view_text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
			_view_text.setEnabled((inactive == DataMain.Line.INACTIVE.OFF));
		}
		
		public void setNews(final boolean flag) {
			_view_news.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
		
		public void setEdit(final boolean flag) {
			_view_edit.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
		
		public void setCurrent(final boolean flag) {
			_view_current.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
		
	}
	
}
