/*
 * Shows stored lines in an expandable list with one group per distinct server and account pair and
 * that pair's lines as children. A loader fills the group cursor, and the adapter runs a separate
 * content query for each group's children when that group is expanded. Settings changes and
 * finished work events reach the fragment through the registered listeners and make it reload the
 * groups, collapse them or refresh the cached edit and current-line state that the adapter reads
 * while binding rows. A child click either opens the line or, in edit mode, shows a popup, and a
 * long press shows a popup for the group or child that was pressed.
 */
package com.evdario.soline.view.menu;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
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
import com.evdario.soline.win.popup.PopupLineAccount;
import com.evdario.soline.win.popup.PopupLineItem;
import com.evdario.soline.work.WorkEvent;
import com.evdario.soline.work.event.WorkLineAdd;

public class ListLineAccount
	extends	SherlockFragment
	implements	LoaderManager.LoaderCallbacks<Cursor>,
				Setting.OnNotifyListener,
				NotifyWork.OnNotifyListener,
				ExpandableListView.OnChildClickListener,
				AdapterView.OnItemLongClickListener
{
	private Adapter _adapter;
	
	private ExpandableListView _view_list;
	private View _view_empty;
	
	
	@Override
	public void onCreate(final Bundle instance) {
		super.onCreate(instance);
		try {
			// The adapter is made here, not with the view, so it outlives view recreation; it
			// starts with no cursor until the loader delivers one.
			_adapter = new Adapter(getSherlockActivity());
			Setting.register(this);
			NotifyWork.register(this);
		} catch (final Exception e) {
			UtilityLog.error(e);
		}
	}
	@Override
	public void onDestroy() {
		try {
			Setting.unregister(this);
			NotifyWork.unregister(this);
		} catch (final Exception e) {
			UtilityLog.error(e);
		}
		super.onDestroy();
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle instance) {
		return inflater.inflate(R.layout.list_line_account_1, parent, false);
	}
	@Override
	public void onViewCreated(final View view, final Bundle instance) {
		super.onViewCreated(view, instance);
		try {
			_view_list = (ExpandableListView)view.findViewById(R.id.list);
			_view_empty = view.findViewById(R.id.empty);
			_view_list.setAdapter(_adapter);
			_view_list.setEmptyView(_view_empty);
			_view_list.setOnChildClickListener(this);
			_view_list.setOnItemLongClickListener(this);
			// setEmptyView has just shown the empty view because no cursor has arrived yet; hiding
			// it keeps it off screen until the list re-checks its empty state when the adapter
			// data changes.
			_view_empty.setVisibility(View.INVISIBLE);
			setView();
		} catch (final Exception e) {
			UtilityLog.error(e);
		}
	}
	@Override
	public void onDestroyView() {
		try {
			// Detaches the long-lived adapter from the list whose view is being destroyed, so the
			// old view does not keep receiving adapter updates.
			_view_list.setAdapter((ExpandableListAdapter)null);
		} catch (final Exception e) {
			UtilityLog.error(e);
		}
		super.onDestroyView();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		Loader<Cursor> loader = null;
		try {
			final Uri.Builder uri = DataMain.Line.URI.buildUpon();
			// one row per server/account pair
			uri.appendQueryParameter("distinct", null);
			final String where = getGroupWhere(SettingLineEdit.getValue());
			final String order = getGroupOrder(SettingLineOrder.getValue());
			// The group projection holds only server and account, so group cursors carry no _id
			// column; group ids come from getGroupId instead.
			loader = new DataLoader(getSherlockActivity(), uri.build(), GROUP.COLUMN, where, null, order);
		} catch (final Exception e) {
			UtilityLog.error(e);
		}
		return loader;
	}
	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		try {
			// Swapping in the new group cursor rebuilds the groups; each group's children are
			// queried again through getChildrenCursor.
			_adapter.changeCursor(data);
		} catch (final Exception e) {
			UtilityLog.error(e);
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try {
			_adapter.changeCursor(null);
		} catch (final Exception e) {
			UtilityLog.error(e);
		}
	}

	@Override
	public void onSettingChanged(final String key) {
		try {
			if (key == "line_list") {
				setView();
			} else if (key == "line_disp") {
				setView();
			} else if (key == "line_order") {
				setView();
				// Collapsing releases each open group's children cursor, so reopening a group
				// queries its children again with the new child order.
				collapse();
			} else if (key == "line_edit") {
				setView();
			} else if (key == "line") {
				// Only the cached current-line id changes here, so the rows are redrawn without
				// reloading the groups.
				_adapter.setCurrent(true);
			}
		} catch (final Exception e) {
			UtilityLog.error(e);
		}
	}
	
	@Override
	public void onWorkStart(final WorkEvent work) {
		
	}
	@Override
	public void onWorkEnd(final WorkEvent work) {
		try {
			// Both steps act only when the finished work is a WorkLineAdd; any other work type
			// leaves the list as it is.
			collapse(work);
			setCurrent(work);
		} catch (final Exception e) {
			UtilityLog.error(e);
		}
	}
	
	@Override
	public boolean onChildClick(final ExpandableListView parent, final View view, final int position_g, final int position_c, final long id) {
		try {
			// The inner try lets App.SkipException end the handler quietly while the app is busy;
			// any other exception reaches the outer catch and is logged.
			try {
				if (Busy.isBusy()) throw new App.SkipException();
				if (SettingLineEdit.getValue()) {
					final Rect rect = new Rect();
					view.getGlobalVisibleRect(rect);
					final PopupLineItem popup = new PopupLineItem(getSherlockActivity(), null);
					// The popup is anchored to the clicked row and placed at the row's top edge on
					// screen, taken from its global visible rect.
					popup.show(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.top, id);
				} else {
					// The id is the child row's _id from the children cursor, which
					// DataResolverMainLine turns into the uri and view type to open.
					final String uri = DataResolverMainLine.getUri(id);
					final int viewType = DataResolverMainLine.getView(id);
					EventMain.open(uri, viewType, true);
				}
			} catch (final App.SkipException e) {
				
			}
		} catch (final Exception e) {
			UtilityLog.error(e);
		}
		// Returning true on every path marks the click as handled, including when it was skipped
		// for being busy.
		return true;
	}
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		try {
			try {
				if (Busy.isBusy()) throw new App.SkipException();
				final Rect rect = new Rect();
				view.getGlobalVisibleRect(rect);
				final ExpandableListView list = (ExpandableListView)parent;
				// The long-press position is a flat list position, so it is converted to a packed
				// position to tell a group row from a child row and recover their indexes.
				final long packedPos = list.getExpandableListPosition(position);
				final int type = ExpandableListView.getPackedPositionType(packedPos);
				if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					final int position_g = ExpandableListView.getPackedPositionGroup(packedPos);
					// For a group, getGroup returns the group cursor moved to that row, from which
					// the server and account for the account popup are read.
					final Cursor cursor = (Cursor)list.getExpandableListAdapter().getGroup(position_g);
					final int SERVER = cursor.getColumnIndex("server");
					final int ACCOUNT = cursor.getColumnIndex("account");
					final String server = cursor.getString(SERVER);
					final String account = cursor.getString(ACCOUNT);
					final PopupLineAccount popup = new PopupLineAccount(getSherlockActivity(), null);
					popup.show(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.top, server, account);
				} else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					final int position_g = ExpandableListView.getPackedPositionGroup(packedPos);
					final int position_c = ExpandableListView.getPackedPositionChild(packedPos);
					final long childId = list.getExpandableListAdapter().getChildId(position_g, position_c);
					final PopupLineItem popup = new PopupLineItem(getSherlockActivity(), null);
					popup.show(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.top, childId);
				}
			} catch (final App.SkipException e) {
				
			}
		} catch (final Exception e) {
			UtilityLog.error(e);
		}
		// Returning true consumes the long press on every path, including when the row was neither
		// a group nor a child.
		return true;
	}
	
	//Impl
	private void setView() {
		final SettingLineList.VALUE list = SettingLineList.getValue();
		final SettingLineDisp.VALUE disp = SettingLineDisp.getValue();
		// The list is shown only when line_list is DISP and line_disp is ACCOUNT; otherwise the
		// root view is hidden and the loader is not restarted.
		final boolean visible = ((list == SettingLineList.VALUE.DISP)&&(disp == SettingLineDisp.VALUE.ACCOUNT));
		// Refreshes the cached edit flag without notifying, since the restarted loader delivers a
		// new cursor that redraws the rows.
		if (_adapter != null) _adapter.setView(false);
		if (visible) getLoaderManager().restartLoader(0, null, this);
		final View view = getView();
		// getView is null when this runs before onViewCreated or after the view is gone, so only
		// the loader restart and the adapter update take effect then.
		if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	private void collapse() {
		// The count comes from the adapter's current group cursor, so groups that are not loaded
		// yet are not touched.
		final int count = _adapter.getGroupCount();
		for (int ii = 0; ii < count; ++ii) {
			_view_list.collapseGroup(ii);
		}
	}
	private void collapse(final WorkEvent work) {
		if (work instanceof WorkLineAdd) {
			collapse();
		}
	}
	private void setCurrent(final WorkEvent work) {
		if (work instanceof WorkLineAdd) {
			_adapter.setCurrent(true);
		}
	}
	
	//Arg
	private static final String getGroupWhere(final boolean edit) {
		// In edit mode no filter is built and null is returned, so inactive lines are listed as
		// well; otherwise the where becomes "(inactive=" followed by INACTIVE.OFF and ")".
		String rtn = null;
		final StringBuilder text = new StringBuilder();
		if (!edit) {
			text.append('(');
			text.append("inactive");
			text.append("=");
			text.append(DataMain.Line.INACTIVE.OFF);
			text.append(')');
		}
		if (text.length() > 0) rtn = text.toString();
		return rtn;
	}
	private static final String getGroupOrder(final SettingLineOrder.VALUE order) {
		// The group order is always server then account, ascending, whatever the line order
		// setting is; that setting affects only the children.
		return GROUP.ORDER;
	}
	/**
	 * For server "a'b" and account "x", sqlEscapeString quotes each value and doubles the
	 * apostrophe, giving "(server='a''b') and (account='x')", and outside edit mode the inactive
	 * filter is appended.
	 */
	private static final String getChildWhere(final String account, final String server, final boolean edit) {
		final StringBuilder text = new StringBuilder();
		text.append('(');
		text.append("server");
		text.append('=');
		text.append(DatabaseUtils.sqlEscapeString(server));
		text.append(')');
		text.append(" and ");
		text.append('(');
		text.append("account");
		text.append('=');
		text.append(DatabaseUtils.sqlEscapeString(account));
		text.append(')');
		if (!edit) {
			text.append(" and ");
			text.append('(');
			text.append("inactive");
			text.append("=");
			text.append(DataMain.Line.INACTIVE.OFF);
			text.append(')');
		}
		return text.toString();
	}
	private static final String getChildOrder(final SettingLineOrder.VALUE order) {
		String rtn = null;
		// ADD lists the newest _id first, NAME goes by title A to Z, and NEWS puts the largest
		// news count first; any other value leaves null, so the query uses the provider's default
		// order.
		switch (order) {
			case ADD : rtn = CHILD.ORDER.ADD; break;
			case NAME : rtn = CHILD.ORDER.NAME; break;
			case NEWS : rtn = CHILD.ORDER.NEWS; break;
		}
		return rtn;
	}
	private static final long getCurrent() {
		// Stays -1 when the line setting holds NOVALUE; otherwise the stored uri is resolved to a
		// line id, which bindChildView compares against each child _id.
		long rtn = -1;
		final String uri = SettingLine.getValue();
		if (uri != SettingLine.NOVALUE) rtn = DataResolverMainLine.getId(uri);
		return rtn;
	}
	
	//Column
	private static final class GROUP {
		public static final String ORDER = "server asc, account asc";
		public static final String[] COLUMN = { "server", "account" };
	}
	private static final class CHILD {
		public static final String[] COLUMN = { "_id", "title", "text_", "inactive", "news" };
		public static final class ORDER {
			public static final String ADD = "_id desc";
			public static final String NAME = "title asc";
			public static final String NEWS = "news desc";
		}
	}
	
	//Adapter
	private static final class Adapter extends CursorTreeAdapter {
		private Context _context;
		/**
		 * Cached copy of the edit setting used while binding children; refreshed only by setView.
		 */
		private boolean _edit;
		/**
		 * Cached id of the current line, used to mark one child row; refreshed only by setCurrent.
		 */
		private long _current;
		
		public Adapter(final Context context) {
			super(null, context, false);
			_context = context;
			_edit = SettingLineEdit.getValue();
			_current = getCurrent();
		}
		@Override
		public long getGroupId(final int position) {
			// Ids follow the group position, so group 0 gets id 1, group 1 gets id 2; the group
			// cursor has no _id column to take them from.
			return position + 1;
		}
		
		@Override
		protected View newGroupView(final Context context, final Cursor cursor, final boolean expanded, final ViewGroup parent) {
			return new ItemGroup(context);
		}
		@Override
		protected void bindGroupView(final View view, final Context context, final Cursor cursor, final boolean expanded) {
			try {
				final int SERVER = cursor.getColumnIndex("server");
				final int ACCOUNT = cursor.getColumnIndex("account");
				final String server = cursor.getString(SERVER);
				final String account = cursor.getString(ACCOUNT);
				final ItemGroup item = (ItemGroup)view;
				item.setIcon(server);
				item.setAccount(account);
			} catch (final Exception e) {
				UtilityLog.error(e);
			}
		}
		@Override
		protected View newChildView(final Context context, final Cursor cursor, final boolean last, final ViewGroup parent) {
			return new ItemChild(context);
		}
		@Override
		protected void bindChildView(final View view, final Context context, final Cursor cursor, final boolean last) {
			try {
				final int ID = cursor.getColumnIndex("_id");
				final int TITLE = cursor.getColumnIndex("title");
				final int TEXT = cursor.getColumnIndex("text_");
				final int INACTIVE = cursor.getColumnIndex("inactive");
				final int NEWS = cursor.getColumnIndex("news");
				final long id = cursor.getLong(ID);
				final String title = cursor.getString(TITLE);
				final String text = cursor.getString(TEXT);
				final int inactive = cursor.getInt(INACTIVE);
				final int news = cursor.getInt(NEWS);
				final ItemChild item = (ItemChild)view;
				item.setTitle(title, inactive);
				item.setText(text, inactive);
				// Edit mode shows the edit marker and hides the news and current markers;
				// otherwise news shows when the news count is above zero and current shows only
				// for the row whose id matches _current.
				if (_edit) {
					item.setNews(false);
					item.setEdit(true);
					item.setCurrent(false);
				} else {
					item.setNews((news > 0));
					item.setEdit(false);
					item.setCurrent(id == _current);
				}
			} catch (final Exception e) {
				UtilityLog.error(e);
			}
		}
		@Override
		protected Cursor getChildrenCursor(final Cursor cursor) {
			Cursor rtn = null;
			try {
				final int SERVER = cursor.getColumnIndex("server");
				final int ACCOUNT = cursor.getColumnIndex("account");
				final String server = cursor.getString(SERVER);
				final String account = cursor.getString(ACCOUNT);
				// The edit and order settings are read at query time rather than from the cached
				// _edit, so the children query follows the live settings.
				final String where = getChildWhere(account, server, SettingLineEdit.getValue());
				final String order = getChildOrder(SettingLineOrder.getValue());
				final ContentResolver resolver = _context.getContentResolver();
				// The children are queried right away through the ContentResolver, outside the
				// loader, on the thread that asks for them.
				rtn = resolver.query(DataMain.Line.URI, CHILD.COLUMN, where, null, order);
			} catch (final Exception e) {
				UtilityLog.error(e);
			}
			return rtn;
		}
		
		/**
		 * With notify true, rows are redrawn from the existing cursors; the fragment passes false
		 * because it restarts the loader right after.
		 */
		public void setView(final boolean notify) {
			_edit = SettingLineEdit.getValue();
			if (notify) notifyDataSetChanged();
		}
		public void setCurrent(final boolean notify) {
			_current = getCurrent();
			if (notify) notifyDataSetChanged();
		}
	}
	
	//View
	private static final class ItemGroup extends FrameLayout {
		private final IconServer _view_icon;
		private final TextView _view_account;
		
		public ItemGroup(final Context context) {
			super(context);
			// The row layout is inflated into this FrameLayout itself, so the icon and account
			// views are found on the item.
			View.inflate(context, R.layout.list_line_account_2, this);
			_view_icon = (IconServer)findViewById(R.id.icon);
			_view_account = (TextView)findViewById(R.id.account);
		}
		
		public void setIcon(final String server) {
			_view_icon.set(server);
		}
		public void setAccount(final String text) {
			_view_account.setText(text);
		}
	}
	private static final class ItemChild extends FrameLayout {
		private final TextView _view_title;
		private final TextView _view_text;
		private final View _view_news;
		private final View _view_edit;
		private final View _view_current;
		
		public ItemChild(final Context context) {
			super(context);
			// The child layout is inflated into the item itself, and its views are looked up once
			// here and reused on every bind.
			View.inflate(context, R.layout.list_line_account_3, this);
			_view_title = (TextView)findViewById(R.id.title);
			_view_text = (TextView)findViewById(R.id.text);
			_view_news = findViewById(R.id.news);
			_view_edit = findViewById(R.id.edit);
			_view_current = findViewById(R.id.current);
		}
		
		public void setTitle(final String text, final int inactive) {
			_view_title.setText(text);
			// Inactive lines get a disabled title, so the layout can show them in a different
			// style.
			_view_title.setEnabled(inactive == DataMain.Line.INACTIVE.OFF);
		}
		public void setText(final String text, final int inactive) {
			_view_text.setText(text);
			// An empty or null text hides the second line entirely instead of leaving a blank gap.
			_view_text.setVisibility((TextUtils.isEmpty(text)) ? GONE : VISIBLE);
			_view_text.setEnabled(inactive == DataMain.Line.INACTIVE.OFF);
		}
		public void setNews(final boolean news) {
			_view_news.setVisibility(news ? VISIBLE : GONE);
		}
		public void setEdit(final boolean edit) {
			_view_edit.setVisibility(edit ? VISIBLE : GONE);
		}
		public void setCurrent(final boolean current) {
			_view_current.setVisibility(current ? VISIBLE : GONE);
		}
	}
}
