/*
 * Shows the feed lines as an expandable list, grouped by server and kind, as a fragment driven by
 * a cursor loader. The loader fetches the group rows (server/kind pairs), and the nested Adapter
 * runs one synchronous content query for each expanded group to fill its children. Changes to
 * settings and the end of background work feed back into the list. They restart the loader,
 * collapse the groups or move the highlight for the current line. Taps open a line or show an edit
 * popup, and long presses show popups for a group or for a single line.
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
import com.evdario.soline.win.popup.PopupLineItem;
import com.evdario.soline.win.popup.PopupLineKind;
import com.evdario.soline.work.WorkEvent;
import com.evdario.soline.work.event.WorkLineAdd;

public class ListLineKind extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, Setting.OnNotifyListener, NotifyWork.OnNotifyListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Created in onCreate, so it lives longer than the views it is attached to; onDestroyView
	 * detaches it from the list.
	 */
	private Adapter _adapter;
	private ExpandableListView _view_list;
	private View _view_empty;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The adapter starts with no cursor; rows only appear once onLoadFinished hands it the
			// group cursor.
			_adapter = new Adapter(this.getSherlockActivity());
			// Registration here is balanced by unregister in onDestroy, so callbacks can arrive
			// while no view exists; setView and the adapter cope with that.
			Setting.register(this);
			NotifyWork.register(this);
		} catch(Exception e) {
			UtilityLog.error(e);
		}
	}
		
	@Override
	public void onDestroy() {
		try {
			Setting.unregister(this);
			NotifyWork.unregister(this);
		} catch(Exception e) {
			UtilityLog.error(e);
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_line_kind_1, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		try {
			_view_list = (ExpandableListView)view.findViewById(R.id.list);
			_view_empty = view.findViewById(R.id.empty);
			
			_view_list.setAdapter(_adapter);
			_view_list.setEmptyView(_view_empty);
			_view_list.setOnChildClickListener(this);
			_view_list.setOnItemLongClickListener(this);
			
			// Hides the empty placeholder until data first arrives; the list view switches its
			// visibility again on later data changes.
			_view_empty.setVisibility(View.INVISIBLE);
			
			// Runs the first load only when the settings select this list; otherwise the whole
			// fragment view is set to GONE.
			setView();
		} catch(Exception e) {
			UtilityLog.error(e);
		}
	}
	
	@Override
	public void onDestroyView() {
		try {
			// Detaching lets the adapter outlive the destroyed view without staying bound to it.
			_view_list.setAdapter((ExpandableListAdapter)null);
		} catch(Exception e) {
			UtilityLog.error(e);
		}
		super.onDestroyView();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		try {
			// group rows are the distinct server/kind pairs
			Uri.Builder builder = DataMain.Line.URI.buildUpon();
			builder.appendQueryParameter("distinct", null);
			Uri uri = builder.build();
			// With edit mode off, inactive lines are filtered out of the groups too, so a group
			// whose lines are all inactive does not show.
			String where = getGroupWhere(SettingLineEdit.getValue());
			String order = getGroupOrder(SettingLineOrder.getValue());
			
			loader = new DataLoader(this.getSherlockActivity(), uri, GROUP.COLUMN, where, null, order);
		} catch(Exception e) {
			UtilityLog.error(e);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {
			_adapter.changeCursor(cursor);
		} catch(Exception e) {
			UtilityLog.error(e);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try {
			// changeCursor closes the previous cursor, so the adapter keeps no reference to a
			// cursor the loader has released.
			_adapter.changeCursor(null);
		} catch(Exception e) {
			UtilityLog.error(e);
		}
	}
	
	@Override
	public void onSettingChanged(String key) {
		try {
			if(key == "line_list") {
				setView();
			} else if(key == "line_disp") {
				setView();
			} else if(key == "line_order") {
				setView();
				collapse();
			} else if(key == "line_edit") {
				setView();
			} else if(key == "line") {
				// The current line changed, so only the highlight is recomputed and the rows are
				// rebound; no reload is needed.
				_adapter.setCurrent(true);
			}
		} catch(Exception e) {
			UtilityLog.error(e);
		}
	}
	
	@Override
	public void onWorkStart(WorkEvent event) {
		
	}
	
	@Override
	public void onWorkEnd(WorkEvent event) {
		try {
			// Only WorkLineAdd events have an effect; any other finished work is ignored by both
			// helpers.
			collapse(event);
			setCurrent(event);
		} catch(Exception e) {
			UtilityLog.error(e);
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int group, int child, long id) {
		try {
			try {
				// While busy, SkipException leaves through the inner catch, so the tap is silently
				// dropped, while real errors reach the outer catch and are logged.
				if(Busy.isBusy()) throw new App.SkipException();
				// In edit mode a tap opens the item popup anchored at the row's top edge instead
				// of opening the line.
				if(SettingLineEdit.getValue()) {
					Rect rect = new Rect();
					view.getGlobalVisibleRect(rect);
					
					PopupLineItem popup = new PopupLineItem(this.getSherlockActivity(), null);
					popup.show(view, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, rect.top, id);
				} else {
					// id is the child's _id column, since CHILD.COLUMN includes _id, so it
					// identifies the line row for the resolver.
					String uri = DataResolverMainLine.getUri(id);
					int viewType = DataResolverMainLine.getView(id);
					
					EventMain.open(uri, viewType, true);
				}
			} catch(App.SkipException e) {
				
			}
		} catch(Exception e) {
			UtilityLog.error(e);
		}
		// Returning true marks every child click as handled, including skipped ones.
		return true;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			try {
				if(Busy.isBusy()) throw new App.SkipException();
				
				Rect rect = new Rect();
				view.getGlobalVisibleRect(rect);
				
				ExpandableListView list = (ExpandableListView)parent;
				// position is a flat index over visible rows, so it is converted to a packed
				// group/child position to tell a group header from a line row.
				long packedPos = list.getExpandableListPosition(position);
				
				int type = ExpandableListView.getPackedPositionType(packedPos);
				if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					int group = ExpandableListView.getPackedPositionGroup(packedPos);
					
					// The group cursor is already moved to this group, so server and kind are read
					// from its current row.
					Cursor cursor = (Cursor)list.getExpandableListAdapter().getGroup(group);
					
					int SERVER = cursor.getColumnIndex("server");
					int KIND = cursor.getColumnIndex("kind");
					
					String server = cursor.getString(SERVER);
					String kind = cursor.getString(KIND);
					
					PopupLineKind popup = new PopupLineKind(this.getSherlockActivity(), null);
					popup.show(view, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, rect.top, server, kind);
				} else if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					int group = ExpandableListView.getPackedPositionGroup(packedPos);
					int child = ExpandableListView.getPackedPositionChild(packedPos);
					
					long childId = list.getExpandableListAdapter().getChildId(group, child);
					
					PopupLineItem popup = new PopupLineItem(this.getSherlockActivity(), null);
					popup.show(view, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, rect.top, childId);
				}
			} catch(App.SkipException e) {
				
			}
		} catch(Exception e) {
			UtilityLog.error(e);
		}
		// Consuming the long press keeps a click from firing on the same row.
		return true;
	}
	
	private void setView() {
		SettingLineList.VALUE list = SettingLineList.getValue();
		SettingLineDisp.VALUE disp = SettingLineDisp.getValue();
		
		// The list is visible only when the list setting is DISP and the display setting is KIND;
		// any other combination hides this fragment.
		boolean visible = ((list == SettingLineList.VALUE.DISP)&&(disp == SettingLineDisp.VALUE.KIND)) ? true : false;
		
		// Refreshes the cached edit flag without notifying; the restarted loader delivers a new
		// cursor, and that rebinds the rows.
		if(_adapter != null) _adapter.setView(false);
		if(visible) getLoaderManager().restartLoader(0, null, this);
		
		View view = this.getView();
		// getView is null before onViewCreated, since setView also runs from setting callbacks.
		if(view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void collapse() {
		int count = _adapter.getGroupCount();
		for(int i = 0; i < count; i++) {
			_view_list.collapseGroup(i);
		}
	}
	
	private void collapse(WorkEvent event) {
		if(event instanceof WorkLineAdd) {
			collapse();
		}
	}
	
	private void setCurrent(WorkEvent event) {
		if(event instanceof WorkLineAdd) {
			_adapter.setCurrent(true);
		}
	}
	
	/**
	 * Returns null when edit is true, which means no filter; otherwise "(inactive=OFF)" with OFF's
	 * numeric value, so only active lines match.
	 */
	private static final String getGroupWhere(boolean edit) {
		String rtn = null;
		
		StringBuilder s = new StringBuilder();
		if(edit == false) {
			s.append('(').append("inactive").append("=").append(DataMain.Line.INACTIVE.OFF).append(')');
		}
		
		if(s.length() > 0) rtn = s.toString();
		
		return rtn;
	}
	
	/**
	 * Groups always sort by server then kind, whatever order setting is passed in.
	 */
	private static final String getGroupOrder(SettingLineOrder.VALUE order) {
		return GROUP.ORDER;
	}
	
	/**
	 * Builds the filter for one group's lines; for server abc, kind news and edit off it yields
	 * "(server='abc') and (kind='news') and (inactive=OFF)", with sqlEscapeString quoting each
	 * value and doubling any embedded quotes.
	 */
	private static final String getChildWhere(String kind, String server, boolean edit) {
		StringBuilder s = new StringBuilder();
		s.append('(').append("server").append('=').append(DatabaseUtils.sqlEscapeString(server)).append(')');
		s.append(" and ").append('(').append("kind").append('=').append(DatabaseUtils.sqlEscapeString(kind)).append(')');
		if(edit == false) {
			s.append(" and ").append('(').append("inactive").append("=").append(DataMain.Line.INACTIVE.OFF).append(')');
		}
		return s.toString();
	}
	
	/**
	 * Maps the order setting to a child ORDER BY clause; a value outside these three leaves null,
	 * so the query uses the provider's default order.
	 */
	private static final String getChildOrder(SettingLineOrder.VALUE order) {
		String rtn = null;
		switch(order) {
			case ADD:	rtn = CHILD.ORDER.ADD;	break;
			case NAME:	rtn = CHILD.ORDER.NAME;	break;
			case NEWS:	rtn = CHILD.ORDER.NEWS;	break;
		}
		return rtn;
	}
	
	/**
	 * Returns the row id of the line named by the current-line setting, or -1 when the setting
	 * holds NOVALUE, so no child matches.
	 */
	private static final long getCurrent() {
		long rtn = -1;
		String uri = SettingLine.getValue();
		if(uri != SettingLine.NOVALUE) {
			rtn = DataResolverMainLine.getId(uri);
		}
		return rtn;
	}
	
	private static final class GROUP {
		public static final String ORDER = "server asc, kind asc";
		
		/**
		 * Has no _id column, which is why Adapter.getGroupId derives ids from positions.
		 */
		public static final String[] COLUMN = {"server", "kind"};
	}
	
	private static final class CHILD {
		public static final class ORDER {
			public static final String ADD = "_id desc";
			public static final String NAME = "title asc";
			public static final String NEWS = "news desc";
		}
		
		/**
		 * Must hold every column that bindChildView reads; _id also supplies the child ids passed
		 * to the click handlers.
		 */
		public static final String[] COLUMN = {"_id", "title", "text_", "inactive", "news"};
	}
	
	private static final class Adapter extends CursorTreeAdapter {
		private Context _context;
		/**
		 * Copy of the edit setting, read at construction and in setView; it decides which markers
		 * a bound row shows.
		 */
		private boolean _edit;
		/**
		 * Row id of the current line, or -1 when there is none; refreshed by setCurrent.
		 */
		private long _current;
		
		public Adapter(Context context) {
			super(null, context, false);
			
			_context = context;
			_edit = SettingLineEdit.getValue();
			_current = getCurrent();
		}
		
		@Override
		public long getGroupId(int position) {
			// Groups have no row id, so ids are 1-based positions: group 0 gets id 1, and the ids
			// shift when groups are added or removed.
			return position + 1;
		}

		@Override
		protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
			return new ItemGroup(context);
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
			try {
				int SERVER = cursor.getColumnIndex("server");
				int KIND = cursor.getColumnIndex("kind");
				
				String server = cursor.getString(SERVER);
				String kind = cursor.getString(KIND);
				
				ItemGroup item = (ItemGroup)view;
				
				item.setIcon(server);
				item.setKind(kind);
			} catch(Exception e) {
				UtilityLog.error(e);
			}
		}
		
		@Override
		protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
			return new ItemChild(context);
		}
		
		@Override
		protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
			try {
				int ID = cursor.getColumnIndex("_id");
				int TITLE = cursor.getColumnIndex("title");
				int TEXT = cursor.getColumnIndex("text_");
				int INACTIVE = cursor.getColumnIndex("inactive");
				int NEWS = cursor.getColumnIndex("news");
				
				long id = cursor.getLong(ID);
				String title = cursor.getString(TITLE);
				String text = cursor.getString(TEXT);
				int inactive = cursor.getInt(INACTIVE);
				int news = cursor.getInt(NEWS);
				
				ItemChild item = (ItemChild)view;
				
				item.setTitle(title, inactive);
				item.setText(text, inactive);
				
				// Edit mode shows the edit marker and hides the news and current markers;
				// otherwise news shows when the count is above zero and current shows only for the
				// row matching _current.
				if(_edit) {
					item.setNews(false);
					item.setEdit(true);
					item.setCurrent(false);
				} else {
					item.setNews(news > 0);
					item.setEdit(false);
					item.setCurrent(id == _current);
				}
			} catch(Exception e) {
				UtilityLog.error(e);
			}
		}
		
		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			Cursor rtn = null;
			try {
				int SERVER = groupCursor.getColumnIndex("server");
				int KIND = groupCursor.getColumnIndex("kind");
				
				String server = groupCursor.getString(SERVER);
				String kind = groupCursor.getString(KIND);
				
				String where = getChildWhere(kind, server, SettingLineEdit.getValue());
				String order = getChildOrder(SettingLineOrder.getValue());
				
				ContentResolver cr = _context.getContentResolver();
				rtn = cr.query(DataMain.Line.URI, CHILD.COLUMN, where, null, order);
			} catch(Exception e) {
				// On failure null is returned, and the adapter treats that as a group without
				// children.
				UtilityLog.error(e);
			}
			return rtn;
		}
		
		/**
		 * Reloads only the edit flag; pass true to rebind the visible rows straight away.
		 */
		public void setView(boolean notify) {
			_edit = SettingLineEdit.getValue();
			if(notify) notifyDataSetChanged();
		}
		
		public void setCurrent(boolean notify) {
			_current = getCurrent();
			if(notify) notifyDataSetChanged();
		}
	}
	
	private static final class ItemGroup extends FrameLayout {
		private final IconServer _view_icon;
		private final TextView _view_kind;
		
		public ItemGroup(Context context) {
			super(context);
			
			// Inflates the row layout into this frame, so the view itself serves as the group row.
			View.inflate(context, R.layout.list_line_kind_2, this);
			_view_icon = (IconServer)this.findViewById(R.id.icon);
			_view_kind = (TextView)this.findViewById(R.id.kind);
		}
		
		public void setIcon(String server) {
			_view_icon.set(server);
		}
		
		public void setKind(String text) {
			_view_kind.setText(text);
		}
	}
	
	private static final class ItemChild extends FrameLayout {
		private final TextView _view_title;
		private final TextView _view_text;
		private final View _view_news;
		private final View _view_edit;
		private final View _view_current;
		
		public ItemChild(Context context) {
			super(context);
			
			View.inflate(context, R.layout.list_line_kind_3, this);
			_view_title = (TextView)this.findViewById(R.id.title);
			_view_text = (TextView)this.findViewById(R.id.text);
			_view_news = this.findViewById(R.id.news);
			_view_edit = this.findViewById(R.id.edit);
			_view_current = this.findViewById(R.id.current);
		}
		
		public void setTitle(String text, int inactive) {
			_view_title.setText(text);
			// Inactive lines are drawn disabled, both here and in setText.
			_view_title.setEnabled(inactive == DataMain.Line.INACTIVE.OFF);
		}
		
		public void setText(String text, int inactive) {
			_view_text.setText(text);
			// Hides the second line when the text is null or empty, so the row shrinks to the
			// title.
			_view_text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
			_view_text.setEnabled(inactive == DataMain.Line.INACTIVE.OFF);
		}
		
		public void setNews(boolean flag) {
			_view_news.setVisibility(flag == true ? View.VISIBLE : View.GONE);
		}
		
		public void setEdit(boolean flag) {
			_view_edit.setVisibility(flag == true ? View.VISIBLE : View.GONE);
		}
		
		public void setCurrent(boolean flag) {
			_view_current.setVisibility(flag == true ? View.VISIBLE : View.GONE);
		}
	}
}
