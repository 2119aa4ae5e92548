/*
 * Shows the entries of one line as swipeable pages inside a pull-to-refresh ViewPager, fed by a
 * cursor loader filtered on the line id taken from the URI. The fragment arguments carry the URI
 * and line id. onCreate reads them, onViewCreated wires the views and starts the loader, and each
 * load result swaps the adapter's cursor and chooses between the pager and the empty view. Pulling
 * down or up requests next or previous entries from the work client, and work-end callbacks stop
 * the refresh, store the flag from an open result, or re-request open after an action. A
 * one-minute periodic task and scale setting changes rebuild the pages.
 */
package com.evdario.soline.view.content;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.utility.UtilityFlag;
import com.evdario.soline.data.DataTemp;
import com.evdario.soline.data.loader.DataLoader;
import com.evdario.soline.data.resolver.DataResolverTempLine;
import com.evdario.soline.msg.notify.NotifyWork;
import com.evdario.soline.setting.Setting;
import com.evdario.soline.setting.SettingContentScale;
import com.evdario.soline.setting.SettingLine;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.view.TextHtml;
import com.evdario.soline.view.ads.PanelAdsBottom;
import com.evdario.soline.view.ads.PanelAdsTop;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.WorkEvent;
import com.evdario.soline.work.event.WorkAction;
import com.evdario.soline.work.event.WorkEntryNext;
import com.evdario.soline.work.event.WorkEntryOpen;
import com.evdario.soline.work.event.WorkEntryPrev;

public class PageEntry extends SherlockFragment implements
	LoaderManager.LoaderCallbacks<Cursor>,
	Setting.OnNotifyListener,
	NotifyWork.OnNotifyListener,
	PullToRefreshBase.OnRefreshListener2<ViewPager>
{

/** new **/

	public static final Fragment newInstance(String uri)
	{
		// The line id is resolved from the URI once, here, so onCreate only reads it back from the
		// arguments.
		Bundle args = new Bundle();
		args.putString(ARGUMENT.URI, uri);
		args.putLong(ARGUMENT.LINE, DataResolverTempLine.getId(uri));

		Fragment instance = new PageEntry();
		instance.setArguments(args);
		return (instance);
	}

/** lifecycle **/

	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);

		try
		{
			_adapter = new Adapter(getSherlockActivity());

			Bundle arg = getArguments();
			_uri = arg.getString(ARGUMENT.URI);
			_line = arg.getLong(ARGUMENT.LINE);
			// The flag stays zero until a WorkEntryOpen result arrives, so the ad panels stay off
			// on the first load even when rows exist.
			_flag = 0;

			// Makes the first onLoadFinished send exactly one WorkEntryOpen request.
			_open = true;
		} catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle state)
	{
		return (inflater.inflate(R.layout.page_entry_1, group, false));
	}

	@Override
	public void onViewCreated(View view, Bundle state)
	{
		super.onViewCreated(view, state);

		try
		{
			Context context = getSherlockActivity();

			_view_page_1 = (PullToRefreshViewPagerEx) view.findViewById(R.id.page);
			_view_page_2 = _view_page_1.getRefreshableView();
			_view_empty = (EmptyEntry) view.findViewById(R.id.empty);
			_view_ads_1 = (PanelAdsTop) view.findViewById(R.id.ads_1);
			_view_ads_2 = (PanelAdsBottom) view.findViewById(R.id.ads_2);

			_anim_enter = AnimationUtils.loadAnimation(context, R.anim.content_enter);

			_view_page_1.setMode(PullToRefreshBase.Mode.BOTH);
			// Both the pager and the empty view start hidden until the first load decides which
			// one to show.
			_view_page_1.setVisibility(View.INVISIBLE);
			_view_page_1.setOnRefreshListener(this);
			_view_page_2.setAdapter(_adapter);
			_view_empty.setVisibility(View.INVISIBLE);
			_view_ads_1.setActive(false);
			_view_ads_2.setActive(false);

			// Reads the scale without notifying, because the adapter has no cursor yet.
			_adapter.setScale(false);
			// _anim is set before the loader restarts so that the first load with rows plays the
			// enter animation.
			_anim = true; getLoaderManager().restartLoader(0, null, this);
			// The periodic task is posted on the fragment's root view and is removed from that
			// view in onDestroyView.
			getView().postDelayed(onPeriodic, PERIODIC);

			// Registration happens after the views are bound, because the listener callbacks touch
			// them.
			Setting.register(this);
			NotifyWork.register(this);
		} catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onDestroyView()
	{
		try
		{
			// Unregistering and removing the periodic task come first, so no callback reaches
			// views that are being torn down.
			Setting.unregister(this);
			NotifyWork.unregister(this);
			getView().removeCallbacks(onPeriodic);
			_view_page_1.setVisibility(View.INVISIBLE);
			_view_empty.setVisibility(View.INVISIBLE);
			_view_ads_1.setActive(false);
			_view_ads_2.setActive(false);

			detach(getView());
		} catch (Exception e) { UtilityLog.error(e); }

		super.onDestroyView();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		try
		{
			// While started, the fragment publishes its URI as the current line; onStop resets it
			// to NOVALUE.
			SettingLine.setValue(_uri);
		} catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onStop()
	{
		try
		{
			SettingLine.setValue(SettingLine.NOVALUE);
		} catch (Exception e) { UtilityLog.error(e); }

		super.onStop();
	}

/** override **/

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle state)
	{
		Loader<Cursor> loader = null;

		try
		{
			String where = getWhere(_line);
			loader = new DataLoader(getSherlockActivity(), DataTemp.Entry.URI, TEXT.COLUMN, where, null, TEXT.ORDER);
		} catch (Exception e) { UtilityLog.error(e); }

		return (loader);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		try
		{
			// The position is saved first because setCursor notifies the adapter, and
			// POSITION_NONE makes the pager rebuild every page; restoring it keeps the reader on
			// the same page.
			int position = _view_page_2.getCurrentItem();
			_adapter.setCursor(cursor);
			_view_page_2.setCurrentItem(position);

			if (cursor.getCount() > 0)
			{
				_view_page_1.setVisibility(View.VISIBLE);
				_view_empty.setVisibility(View.INVISIBLE);
				/** top and bottom ads flags **/
				_view_ads_1.setActive(UtilityFlag.is(_flag, 268435456));
				_view_ads_2.setActive(UtilityFlag.is(_flag, 536870912));
			} else {
				_view_page_1.setVisibility(View.INVISIBLE);
				_view_empty.setVisibility(View.VISIBLE);
				_view_ads_1.setActive(false);
				_view_ads_2.setActive(false);
			}

			// Runs after the cursor is applied, so the open request is sent once even when the
			// first load is empty.
			if (_open == true)
			{
				WorkClient.request(new WorkEntryOpen(_uri, _line));
				_open = false;
			}

			// An empty load leaves _anim true, so the animation waits for the first load that has
			// rows.
			if (_anim == true && cursor.getCount() > 0)
			{
				_view_page_1.startAnimation(_anim_enter);
				_anim = false;
			}
		} catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		try
		{
			_adapter.setCursor(null);

			// Views are left alone while the fragment is being removed; the cursor is still
			// cleared.
			if (isRemoving() == false)
			{
				_view_page_1.setVisibility(View.INVISIBLE);
				_view_empty.setVisibility(View.VISIBLE);
				_view_ads_1.setActive(false);
				_view_ads_2.setActive(false);
			}
		} catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onSettingChanged(String key)
	{
		try
		{
			// Only the content_scale key matters; setScale(true) re-reads the value and rebuilds
			// every page with it.
			if ("content_scale".equals(key))
			{
				_adapter.setScale(true);
			}
		} catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onWorkStart(WorkEvent event)
	{

	}

	@Override
	public void onWorkEnd(WorkEvent event)
	{
		try
		{
			// Next and previous results only stop the refresh indicator, whatever line they were
			// for; event types not listed here are ignored.
			if (event instanceof WorkEntryOpen)
			{
				onWorkEnd((WorkEntryOpen) event);
			} else if (event instanceof WorkEntryNext) {
				_view_page_1.onRefreshComplete();
			} else if (event instanceof WorkEntryPrev) {
				_view_page_1.onRefreshComplete();
			} else if (event instanceof WorkAction) {
				onWorkEnd((WorkAction) event);
			}
		} catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ViewPager> v)
	{
		try
		{
			try
			{
				// When busy, the refresh indicator is stopped at once and SkipException jumps over
				// the request; the skip is swallowed while other exceptions are logged.
				if (Busy.isBusy() == true) { _view_page_1.onRefreshComplete(); throw new App.SkipException(); }
				WorkClient.request(new WorkEntryNext(_uri, _line));
			} catch (App.SkipException e) { /** none **/ }
		} catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ViewPager> v)
	{
		try
		{
			try
			{
				if (Busy.isBusy() == true) { _view_page_1.onRefreshComplete(); throw new App.SkipException(); }
				WorkClient.request(new WorkEntryPrev(_uri, _line));
			} catch (App.SkipException e) { /** none **/ }
		} catch (Exception e) { UtilityLog.error(e); }
	}

	private void onWorkEnd(WorkEntryOpen event)
	{
		try
		{
			// NotifyWork reports to every registered listener, so open results for another line
			// are skipped.
			if (event.getLine() != _line) { throw new App.SkipException(); }

			_flag = event.getFlag();

			// As in onLoadFinished, the ads stay off while there are no pages.
			if (_adapter.getCount() > 0)
			{
				_view_ads_1.setActive(UtilityFlag.is(_flag, 268435456));
				_view_ads_2.setActive(UtilityFlag.is(_flag, 536870912));
			} else {
				_view_ads_1.setActive(false);
				_view_ads_2.setActive(false);
			}
		} catch (App.SkipException e) { /** none **/ }
	}

	private void onWorkEnd(WorkAction event)
	{
		try
		{
			// Failed actions are ignored; an action that reports open triggers a fresh open
			// request for this line and returns the pager to the first page.
			if (event.isError()) { throw new App.SkipException(); }

			if (event.isOpen() == true)
			{
				WorkClient.request(new WorkEntryOpen(_uri, _line));
				_view_page_2.setCurrentItem(0);
			}
		} catch (App.SkipException e) { /** none **/ }
	}

/** private **/

	private static final String getWhere(long line)
	{
		return ("line=" + line);
	}

	/**
	 * Clears the children of the root view so its views are released with the fragment's view.
	 */
	private static final void detach(View v)
	{
		if (v instanceof ViewGroup)
		{
			((ViewGroup) v).removeAllViews();
		}
	}

/** constant **/

	private static final long PERIODIC = DateUtils.MINUTE_IN_MILLIS;

/** inner **/

	private static final class TEXT
	{
		/**
		 * The state column picks the page background, and each text column fills the matching text
		 * view of an Item.
		 */
		public static final String[] COLUMN = new String[]
		{
			"_id", "state",
			"text11", "text12", "text13",
			"text21", "text22", "text23",
			"text31", "text32", "text33",
		};
		/**
		 * Rows are sorted with the highest sequence first, and ties by ascending _id.
		 */
		public static final String ORDER = "sequence desc, _id asc";
	}

	private static final class ARGUMENT
	{
		public static final String URI = "uri";
		public static final String LINE = "line";
	}

	/**
	 * Builds one Item per cursor row. Because getItemPosition returns POSITION_NONE, every
	 * notifyDataSetChanged from setCursor, setScale or the periodic task discards and rebuilds all
	 * pages.
	 */
	private static final class Adapter extends PagerAdapter
	{

	/** new **/

		public Adapter(Context context)
		{
			_context = context;
			// The scale is captured here and changes only when setScale is called.
			_scale = SettingContentScale.getValue();
		}

	/** override **/

		@Override
		public int getCount()
		{
			int count = 0;

			try
			{
				// A null cursor gives zero pages; an exception from the cursor also yields zero.
				if (_cursor != null) { count = _cursor.getCount(); }
			} catch (Exception e) { /** none **/ }

			return (count);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Item item = null;

			try
			{
				// The cursor row index equals the page position.
				_cursor.moveToPosition(position);

			/** column **/

				int idx_STATE 	= _cursor.getColumnIndex("state");
				int idx_TEXT11 	= _cursor.getColumnIndex("text11");
				int idx_TEXT12 	= _cursor.getColumnIndex("text12");
				int idx_TEXT13 	= _cursor.getColumnIndex("text13");
				int idx_TEXT21 	= _cursor.getColumnIndex("text21");
				int idx_TEXT22 	= _cursor.getColumnIndex("text22");
				int idx_TEXT23 	= _cursor.getColumnIndex("text23");
				int idx_TEXT31 	= _cursor.getColumnIndex("text31");
				int idx_TEXT32 	= _cursor.getColumnIndex("text32");
				int idx_TEXT33 	= _cursor.getColumnIndex("text33");

			/** value **/

				int STATE 		= _cursor.getInt(idx_STATE);
				String TEXT11 	= _cursor.getString(idx_TEXT11);
				String TEXT12 	= _cursor.getString(idx_TEXT12);
				String TEXT13 	= _cursor.getString(idx_TEXT13);
				String TEXT21 	= _cursor.getString(idx_TEXT21);
				String TEXT22 	= _cursor.getString(idx_TEXT22);
				String TEXT23 	= _cursor.getString(idx_TEXT23);
				String TEXT31 	= _cursor.getString(idx_TEXT31);
				String TEXT32 	= _cursor.getString(idx_TEXT32);
				String TEXT33 	= _cursor.getString(idx_TEXT33);

				float scale = _scale;
				int scroll = 0;
				// Only a rebuilt copy of the primary page keeps its scroll offset; every other
				// page starts at the top.
				if (_current != null && _current.getPosition() == position) { scroll = _current.getScroll(); }

			/** apply **/

				item = new Item(_context);
				item.setPosition(position);
				item.setScroll(scroll);
				item.setState(STATE);
				item.setText11(TEXT11, scale);
				item.setText12(TEXT12, scale);
				item.setText13(TEXT13, scale);
				item.setText21(TEXT21, scale);
				item.setText22(TEXT22, scale);
				item.setText23(TEXT23, scale);
				item.setText31(TEXT31, scale);
				item.setText32(TEXT32, scale);
				item.setText33(TEXT33, scale);
				// The Item is both the page view and the key object, which is why isViewFromObject
				// compares identity.
				container.addView(item);
			} catch (Exception e) { UtilityLog.error(e); }

			// Returns null if reading the row or building the view fails.
			return (item);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			try
			{
				container.removeView((View) object);
			} catch (Exception e) { UtilityLog.error(e); }
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			// Remembers the visible page so a rebuild can restore its scroll position.
			_current = (Item) object;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Marks every page as changed, forcing a full rebuild on each notification.
			return (POSITION_NONE);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return (view == object);
		}

	/** public **/

		public void setCursor(Cursor cursor)
		{
			_cursor = cursor;
			notifyDataSetChanged();
		}

		public void setScale(boolean notify)
		{
			_scale = SettingContentScale.getValue();
			if (notify == true) { notifyDataSetChanged(); }
		}

	/** field **/

		private final Context _context;
		private Cursor _cursor;
		private float _scale;

		private Item _current;
	}

	/**
	 * A scroll view that inflates page_entry_2 and holds the entry's text views. A scroll offset
	 * set before layout is applied on the next layout pass, because before layout the content has
	 * no height to scroll over.
	 */
	private static final class Item extends ScrollView
	{

	/** new **/

		public Item(Context context)
		{
			super(context); inflate(context, R.layout.page_entry_2, this);

			_view_text11 = (TextHtml) findViewById(R.id.text11);
			_view_text12 = (TextHtml) findViewById(R.id.text12);
			_view_text13 = (TextHtml) findViewById(R.id.text13);
			_view_text21 = (TextHtml) findViewById(R.id.text21);
			_view_text22 = (TextHtml) findViewById(R.id.text22);
			_view_text23 = (TextHtml) findViewById(R.id.text23);
			_view_text31 = (TextHtml) findViewById(R.id.text31);
			_view_text32 = (TextHtml) findViewById(R.id.text32);
			_view_text33 = (TextHtml) findViewById(R.id.text33);

		/** resource **/

			TypedArray array = context.obtainStyledAttributes(R.styleable.Theme);
			// A resource id of 0 clears the background; the latest background comes from the theme
			// attribute and falls back to 0 if the theme lacks it.
			_normal = 		0;
			_latest = 		array.getResourceId(R.styleable.Theme_themeEntryLatest, _normal);
			array.recycle();
		}

	/** public **/

		@Override
		protected void onLayout(boolean change, int left, int top, int right, int bottom)
		{
			super.onLayout(change, left, top, right, bottom);

			try
			{
				if (_scroll != 0)
				{
					// Resetting to 0 applies the restore only once, so later layouts do not undo
					// the user's own scrolling.
					scrollTo(0, _scroll); _scroll = 0;
				}
			} catch (Exception e) { UtilityLog.error(e); }
		}

		public void setPosition(int value)
		{
			_position = value;
		}

		public int getPosition()
		{
			return (_position);
		}

		public void setScroll(int value)
		{
			_scroll = value;
		}

		public int getScroll()
		{
			// Returns the live scroll offset, not the pending _scroll value.
			return (getScrollY());
		}

		public void setState(int state) throws Exception
		{
			// Rows in the LATEST state get the theme background; every other state clears it.
			if (state == DataTemp.Entry.STATE.LATEST) { setBackgroundResource(_latest); }
			else { setBackgroundResource(_normal); }
		}

		public void setText11(String value, float scale) throws Exception { setText(_view_text11, value, scale); }
		public void setText12(String value, float scale) throws Exception { setText(_view_text12, value, scale); }
		public void setText13(String value, float scale) throws Exception { setText(_view_text13, value, scale); }

		public void setText21(String value, float scale) throws Exception { setText(_view_text21, value, scale); }
		public void setText22(String value, float scale) throws Exception { setText(_view_text22, value, scale); }
		public void setText23(String value, float scale) throws Exception { setText(_view_text23, value, scale); }

		public void setText31(String value, float scale) throws Exception { setText(_view_text31, value, scale); }
		public void setText32(String value, float scale) throws Exception { setText(_view_text32, value, scale); }
		public void setText33(String value, float scale) throws Exception { setText(_view_text33, value, scale); }

	/** private **/

		private final int _normal;
		private final int _latest;

		private final TextHtml _view_text11;
		private final TextHtml _view_text12;
		private final TextHtml _view_text13;

		private final TextHtml _view_text21;
		private final TextHtml _view_text22;
		private final TextHtml _view_text23;

		private final TextHtml _view_text31;
		private final TextHtml _view_text32;
		private final TextHtml _view_text33;

		private int _position;
		private int _scroll;

	/** private **/

		private static final void setText(TextHtml view, String text, float scale) throws Exception
		{
			view.setText(text);
			view.setScale(scale);
			// A null or empty text hides its view with GONE, so it takes no space in the layout.
			view.setVisibility(TextUtils.isEmpty(text) == true ? View.GONE : View.VISIBLE);
		}
	}

/** field **/

	private PullToRefreshViewPagerEx _view_page_1;
	private ViewPager _view_page_2;
	private PanelAdsTop _view_ads_1;
	private PanelAdsBottom _view_ads_2;
	private EmptyEntry _view_empty;

	private Animation _anim_enter;

	private Adapter _adapter;

	private String _uri;
	private long _line;

	private int _flag;

	private boolean _open;
	private boolean _anim;

/** runnable **/

	private final Runnable onPeriodic = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// Rebuilds the pages every minute and posts itself again, so the chain runs until
				// onDestroyView removes it.
				_adapter.notifyDataSetChanged();
				getView().postDelayed(this, PERIODIC);
			} catch (Exception e) { UtilityLog.error(e); }
		}
	};

}
