/*
 * Shows the entries of one line as a pull-to-refresh list, fed by a cursor loader over
 * DataTemp.Entry rows filtered by that line's id. newInstance stores the uri and its line id as
 * arguments, and onCreate reads them back. onViewCreated wires the views, starts the loader and a
 * one-minute redraw, and registers the setting and work listeners, which onDestroyView undoes in
 * turn. Each finished load switches between the list and the empty view, and the first load also
 * requests WorkEntryOpen, whose result sets the flags that turn the ad panels on. Pulling down
 * requests WorkEntryNext and pulling up requests WorkEntryPrev; the end of that work stops the
 * refresh spinner.
 */
package com.evdario.soline.view.content;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

/**
 * The fragment is its own loader callback, setting listener, work listener and refresh listener,
 * so the fields below are shared by all of those callbacks.
 */
public class ListEntry extends SherlockFragment implements
	LoaderManager.LoaderCallbacks<Cursor>,
	Setting.OnNotifyListener,
	NotifyWork.OnNotifyListener,
	OnRefreshListener2<ListView> {

	/**
	 * The line id is derived from the uri once here and carried in the arguments next to it, so
	 * onCreate never parses the uri and both values survive the framework recreating the fragment.
	 */
	public static final Fragment newInstance(final String uri) {

		final Bundle args = new Bundle();
		args.putString(ARGUMENT.URI, uri);
		args.putLong(ARGUMENT.LINE, DataResolverTempLine.getId(uri));

		final Fragment fragment = new ListEntry();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Keys of the argument bundle written by newInstance and read in onCreate.
	 */
	private static final class ARGUMENT {

		public static final String URI = "uri";

		public static final String LINE = "line";
	}

	/**
	 * Delay between onPeriodic runs, and before the first one.
	 */
	private static final long PERIODIC = DateUtils.MINUTE_IN_MILLIS;

	private String _uri;

	private long _line;

	/**
	 * Created in onCreate, so it outlives any single view; onViewCreated attaches it and
	 * onDestroyView detaches it.
	 */
	private Adapter _adapter;

	/**
	 * List position to jump to after the next finished load; null keeps the current position. A
	 * successful open action sets it to 0.
	 */
	private Integer _select;

	/**
	 * Flags from the last WorkEntryOpen for this line. It starts at 0, so both ad panels stay off
	 * until that work has ended.
	 */
	private int _flag;

	/**
	 * True until the first finished load sends WorkEntryOpen. It is set in onCreate rather than
	 * onViewCreated, so a recreated view does not send the request again.
	 */
	private boolean _open;

	private Animation _anim_enter;

	/**
	 * Reset in each onViewCreated, so the enter animation plays once per view, on the first load
	 * that has rows.
	 */
	private boolean _anim;

	private PanelAdsTop _view_ads_1;

	private PullToRefreshListViewEx _view_list;

	private EmptyEntry _view_empty;

	private PanelAdsBottom _view_ads_2;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			_adapter = new Adapter(getSherlockActivity());

			final Bundle args = getArguments();
			_uri = args.getString(ARGUMENT.URI);
			_line = args.getLong(ARGUMENT.LINE);
			_flag = 0;
			_open = true;
		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		return inflater.inflate(R.layout.list_entry_1, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {

			final Context context = getSherlockActivity();

			_view_list = (PullToRefreshListViewEx) view.findViewById(R.id.list);
			_view_empty = (EmptyEntry) view.findViewById(R.id.empty);
			_view_ads_1 = (PanelAdsTop) view.findViewById(R.id.ads_1);
			_view_ads_2 = (PanelAdsBottom) view.findViewById(R.id.ads_2);

			_anim_enter = AnimationUtils.loadAnimation(context, R.anim.content_enter);

			_view_list.setAdapter(_adapter);
			// Pulling stays disabled until a load returns rows, so no next or previous request can
			// start from an empty or unloaded list.
			_view_list.setMode(Mode.DISABLED);
			_view_list.setOnRefreshListener(this);
			_view_list.setVisibility(View.INVISIBLE);

			_view_empty.setVisibility(View.INVISIBLE);
			_view_ads_1.setActive(false);
			_view_ads_2.setActive(false);

			// Re-reads the scale in case the setting changed while no view existed; no redraw is
			// needed because nothing is bound yet.
			_adapter.setScale(false);

			_anim = true;

			// Loader id 0 is the only loader. Restarting it gives every new view a fresh query
			// built from _line.
			getLoaderManager().restartLoader(0, null, this);

			// The first tick comes one minute from now; onPeriodic reschedules itself from then
			// on.
			getView().postDelayed(onPeriodic, PERIODIC);

			Setting.register(this);

			NotifyWork.register(this);

		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}
	}

	@Override
	public void onDestroyView() {
		try {

			// The listeners are removed before the views are reset, so no setting or work callback
			// touches a torn-down view.
			Setting.unregister(this);

			NotifyWork.unregister(this);

			// Breaks onPeriodic's self-rescheduling chain; without this it would keep posting
			// against a dead view.
			getView().removeCallbacks(onPeriodic);

			_view_list.setAdapter(null);

			_view_list.setVisibility(View.INVISIBLE);
			_view_empty.setVisibility(View.INVISIBLE);
			_view_ads_1.setActive(false);
			_view_ads_2.setActive(false);

			detach(getView());
		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}

		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		try {

			// Publishes this line's uri while the fragment is started; onStop resets it to
			// NOVALUE.
			SettingLine.setValue(_uri);
		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}
	}

	@Override
	public void onStop() {
		try {

			SettingLine.setValue(SettingLine.NOVALUE);
		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}

		super.onStop();
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle params) {
		Loader<Cursor> ret = null;
		try {

			// For example, a line id of 42 gives "line=42"; no selection arguments are passed.
			final String where = getWhere(_line);

			ret = new DataLoader(getSherlockActivity(), DataTemp.Entry.URI, TEXT.COLUMN, where, null, TEXT.ORDER);
		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}

		return ret;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		try {

			_adapter.swapCursor(data);
			if (data.getCount() > 0) {

				// BOTH enables pull-down (next) and pull-up (previous) only while rows are shown.
				_view_list.setMode(Mode.BOTH);
				_view_list.setVisibility(View.VISIBLE);
				_view_empty.setVisibility(View.INVISIBLE);
				// line flag bits that enable the top and bottom ads
				_view_ads_1.setActive(UtilityFlag.is(_flag, 268435456));
				_view_ads_2.setActive(UtilityFlag.is(_flag, 536870912));
			}
			else {

				_view_list.setMode(Mode.DISABLED);
				_view_list.setVisibility(View.INVISIBLE);
				_view_empty.setVisibility(View.VISIBLE);
				_view_ads_1.setActive(false);
				_view_ads_2.setActive(false);
			}

			// Only the first finished load of this fragment instance requests the open work.
			if (_open) {

				WorkClient.request(new WorkEntryOpen(_uri, _line));

				_open = false;
			}

			if (_anim && data.getCount() > 0) {

				_view_list.startAnimation(_anim_enter);

				_anim = false;
			}

			// Applied here, after swapCursor, so the position refers to rows that are already in
			// the adapter.
			if (_select != null) {

				_view_list.getRefreshableView().setSelection(_select);

				_select = null;
			}
		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		try {

			// Drops the adapter's cursor and disables pulling until a new load arrives.
			_adapter.swapCursor(null);
			_view_list.setMode(Mode.DISABLED);
		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}
	}

	@Override
	public void onSettingChanged(final String key) {
		try {

			if ("content_scale".equals(key)) {

				_adapter.setScale(true);
			}
		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}
	}

	@Override
	public void onWorkStart(final WorkEvent event) {
	}

	@Override
	public void onWorkEnd(final WorkEvent event) {
		try {

			// Next and previous work only stop the spinner started by the pull; open and action
			// events have their own handlers below.
			if (event instanceof WorkEntryOpen) {

				onWorkEnd((WorkEntryOpen) event);
			}
			else if (event instanceof WorkEntryNext) {

				_view_list.onRefreshComplete();
			}
			else if (event instanceof WorkEntryPrev) {

				_view_list.onRefreshComplete();
			}
			else if (event instanceof WorkAction) {

				onWorkEnd((WorkAction) event);
			}
		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		try {

			try {

				// The refresh cannot be refused inside this callback, so ending it is posted to
				// run after the callback returns. SkipException is an early exit caught by the
				// inner catch, so it is never logged as an error.
				if (Busy.isBusy()) {

					refreshView.post(onRefreshCancel);

					throw new App.SkipException();
				}

				// Pull-down requests the next entries; the pull-up handler below mirrors it with
				// WorkEntryPrev.
				WorkClient.request(new WorkEntryNext(_uri, _line));
			}
			catch (final App.SkipException ignore) {

			}
		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		try {

			try {

				if (Busy.isBusy()) {

					refreshView.post(onRefreshCancel);

					throw new App.SkipException();
				}

				WorkClient.request(new WorkEntryPrev(_uri, _line));
			}
			catch (final App.SkipException ignore) {

			}
		}
		catch (final Exception e) {

			UtilityLog.error(e);
		}
	}

	private void onWorkEnd(final WorkEntryOpen event) {
		try {

			// Events for any other line are skipped, leaving _flag and the panels unchanged.
			if (event.getLine() != _line) {

				throw new App.SkipException();
			}

			_flag = event.getFlag();

			// Same rule as onLoadFinished: ads only beside rows. Both places apply it because the
			// load and the end of the open work can finish in either order.
			if (_adapter.getCount() > 0) {

				_view_ads_1.setActive(UtilityFlag.is(_flag, 268435456));
				_view_ads_2.setActive(UtilityFlag.is(_flag, 536870912));
			}
			else {

				_view_ads_1.setActive(false);
				_view_ads_2.setActive(false);
			}
		}
		catch (final App.SkipException ignore) {

		}

	}

	private void onWorkEnd(final WorkAction event) {
		try {

			// Only an action that succeeded and reports isOpen requests the open work again and
			// scrolls the next load back to the top.
			if (event.isError()) {

				throw new App.SkipException();
			}

			if (event.isOpen() == false) {

				throw new App.SkipException();
			}

			WorkClient.request(new WorkEntryOpen(_uri, _line));

			_select = 0;
		}
		catch (final App.SkipException ignore) {

		}
	}

	// Redraws the list every minute while the view exists.
	private final Runnable onPeriodic = new Runnable() {

		@Override
		public void run() {
			try {

				// Rebinds all visible rows from the current cursor without running a new query.
				_adapter.notifyDataSetChanged();

				getView().postDelayed(this, PERIODIC);
			}
			catch (final Exception e) {

				UtilityLog.error(e);
			}
		}
	};

	private final Runnable onRefreshCancel = new Runnable() {

		@Override
		public void run() {
			try {

				_view_list.onRefreshComplete();
			}
			catch (final Exception e) {

				UtilityLog.error(e);
			}
		}
	};

	/**
	 * Builds the loader's selection from the numeric line id.
	 */
	private static final String getWhere(final long line) {

		return "line=" + line;
	}

	/**
	 * Removes the child views of the fragment's root view when it is a ViewGroup.
	 */
	private static final void detach(final View view) {

		if (view instanceof ViewGroup) {

			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Binds entry rows to Item views. Passing false to the base constructor turns off automatic
	 * requery, and the initial cursor is null until the loader swaps one in.
	 */
	private static final class Adapter extends CursorAdapter {

		private float _scale;

		public Adapter(final Context context) {
			super(context, null, false);

			// Takes a snapshot of the content scale; setScale refreshes it.
			_scale = SettingContentScale.getValue();
		}

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

			return new Item(context);
		}

		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			try {

				// Column indices are looked up by name on every bind, so they follow the
				// TEXT.COLUMN projection whatever its order.
				final int STATE = cursor.getColumnIndex("state");
				final int TEXT11 = cursor.getColumnIndex("text11");
				final int TEXT12 = cursor.getColumnIndex("text12");
				final int TEXT13 = cursor.getColumnIndex("text13");
				final int TEXT21 = cursor.getColumnIndex("text21");
				final int TEXT22 = cursor.getColumnIndex("text22");
				final int TEXT23 = cursor.getColumnIndex("text23");
				final int TEXT31 = cursor.getColumnIndex("text31");
				final int TEXT32 = cursor.getColumnIndex("text32");
				final int TEXT33 = cursor.getColumnIndex("text33");

				final int state = cursor.getInt(STATE);
				final String text11 = cursor.getString(TEXT11);
				final String text12 = cursor.getString(TEXT12);
				final String text13 = cursor.getString(TEXT13);
				final String text21 = cursor.getString(TEXT21);
				final String text22 = cursor.getString(TEXT22);
				final String text23 = cursor.getString(TEXT23);
				final String text31 = cursor.getString(TEXT31);
				final String text32 = cursor.getString(TEXT32);
				final String text33 = cursor.getString(TEXT33);

				final float scale = _scale;

				final Item item = (Item) view;
				item.setState(state);
				item.setText11(text11, scale);
				item.setText12(text12, scale);
				item.setText13(text13, scale);
				item.setText21(text21, scale);
				item.setText22(text22, scale);
				item.setText23(text23, scale);
				item.setText31(text31, scale);
				item.setText32(text32, scale);
				item.setText33(text33, scale);

			}
			catch (final Exception e) {

				UtilityLog.error(e);
			}
		}

		/**
		 * Re-reads the scale. When notify is true, visible rows are rebound at once;
		 * onSettingChanged passes true and onViewCreated passes false.
		 */
		public void setScale(final boolean notify) {

			_scale = SettingContentScale.getValue();

			if (notify) {

				notifyDataSetChanged();
			}
		}
	}

	/**
	 * One list row, inflated from list_entry_2, holding nine TextHtml views and switching its
	 * background by entry state.
	 */
	private final static class Item extends FrameLayout {

		private final TextHtml _view_text11;

		private final TextHtml _view_text12;

		private final TextHtml _view_text13;

		private final TextHtml _view_text21;

		private final TextHtml _view_text22;

		private final TextHtml _view_text23;

		private final TextHtml _view_text31;

		private final TextHtml _view_text32;

		private final TextHtml _view_text33;

		private final int _normal;

		private final int _latest;

		public Item(final Context context) {
			super(context);

			View.inflate(context, R.layout.list_entry_2, this);

			_view_text11 = (TextHtml) this.findViewById(R.id.text11);
			_view_text12 = (TextHtml) this.findViewById(R.id.text12);
			_view_text13 = (TextHtml) this.findViewById(R.id.text13);
			_view_text21 = (TextHtml) this.findViewById(R.id.text21);
			_view_text22 = (TextHtml) this.findViewById(R.id.text22);
			_view_text23 = (TextHtml) this.findViewById(R.id.text23);
			_view_text31 = (TextHtml) this.findViewById(R.id.text31);
			_view_text32 = (TextHtml) this.findViewById(R.id.text32);
			_view_text33 = (TextHtml) this.findViewById(R.id.text33);

			// If the theme does not define themeEntryLatest, latest rows fall back to the normal
			// background.
			final TypedArray typed = context.obtainStyledAttributes(R.styleable.Theme);
			_normal = _NORMAL;
			// theme background for entries marked as latest
			_latest = typed.getResourceId(R.styleable.Theme_themeEntryLatest, _normal);
			typed.recycle();
		}

		/**
		 * Only STATE.LATEST gets the latest background; every other state value gets the normal
		 * one.
		 */
		public void setState(final int value) throws Exception {

			if (value == DataTemp.Entry.STATE.LATEST) {

				setBackgroundResource(_latest);
			}
			else {

				setBackgroundResource(_normal);
			}
		}

		public void setText11(final String text, final float scale) throws Exception {

			setText(_view_text11, text, scale);
		}

		public void setText12(final String text, final float scale) throws Exception {

			setText(_view_text12, text, scale);
		}

		public void setText13(final String text, final float scale) throws Exception {

			setText(_view_text13, text, scale);
		}

		public void setText21(final String text, final float scale) throws Exception {

			setText(_view_text21, text, scale);
		}

		public void setText22(final String text, final float scale) throws Exception {

			setText(_view_text22, text, scale);
		}

		public void setText23(final String text, final float scale) throws Exception {

			setText(_view_text23, text, scale);
		}

		public void setText31(final String text, final float scale) throws Exception {

			setText(_view_text31, text, scale);
		}

		public void setText32(final String text, final float scale) throws Exception {

			setText(_view_text32, text, scale);
		}

		public void setText33(final String text, final float scale) throws Exception {

			setText(_view_text33, text, scale);
		}

		/**
		 * Null or empty text sets the view to GONE, so it takes no space in the row; any other
		 * text makes it VISIBLE again. This matters because rows are reused.
		 */
		private static final void setText(final TextHtml view, final String text, final float scale) throws Exception {

			view.setText(text);
			view.setScale(scale);
			view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
		}

		private static final int _NORMAL = 0;
	}

	/**
	 * Projection and sort order for the loader. CursorAdapter needs the "_id" column.
	 */
	private static final class TEXT {

		/**
		 * Higher sequence values come first; rows with an equal sequence are ordered by ascending
		 * _id.
		 */
		public static final String ORDER = "sequence desc, _id asc";

		public static final String[] COLUMN = {

			"_id",

			"state",

			"text11",

			"text12",

			"text13",

			"text21",

			"text22",

			"text23",

			"text31",

			"text32",

			"text33"
		};
	}
}
