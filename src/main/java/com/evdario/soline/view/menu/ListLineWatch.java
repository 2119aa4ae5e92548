/*
 * Shows the watched lines as a list, reading rows from DataWatch.Line.URI through a cursor loader
 * into an inner CursorAdapter that draws each row as an Item layout. Setting callbacks drive it:
 * list mode, order and edit changes go through setView, which hides the whole fragment unless the
 * mode is WATCH and otherwise restarts the loader with the current sort order. A change of the
 * current line only re-reads the highlighted id and redraws. When a WorkWatchAdd finishes, its row
 * id is parked in _select and scrolled to when the next load completes. Taps open the line, or
 * show a popup in edit mode; long presses always show the popup.
 */
package com.evdario.soline.view.menu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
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
import com.evdario.soline.data.DataWatch;
import com.evdario.soline.data.loader.DataLoader;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.msg.event.EventMain;
import com.evdario.soline.msg.notify.NotifyWork;
import com.evdario.soline.setting.Setting;
import com.evdario.soline.setting.SettingLine;
import com.evdario.soline.setting.SettingLineEdit;
import com.evdario.soline.setting.SettingLineList;
import com.evdario.soline.setting.SettingLineOrder;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.view.IconServer;
import com.evdario.soline.win.popup.PopupLineWatch;
import com.evdario.soline.work.WorkEvent;
import com.evdario.soline.work.event.WorkWatchAdd;

public class ListLineWatch extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, Setting.OnNotifyListener, NotifyWork.OnNotifyListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
  private ListView _view_list;
  private View _view_empty;
  /**
   * Built in onCreate rather than with the view, so it outlives view recreation; onDestroyView
   * only detaches it from the list.
   */
  private Adapter _adapter;
  /**
   * Row id waiting to be scrolled to, set by setSelection(WorkEvent) and consumed and cleared in
   * onLoadFinished; null means nothing is pending.
   */
  private Long _select;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    try {
      final Context context = getSherlockActivity();
      _adapter = new Adapter(context);
      // The adapter is created before registering because both callbacks use it; onDestroy undoes
      // both registrations.
      Setting.register(this);
      NotifyWork.register(this);
      return;
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }
  }

  @Override
  public void onDestroy()
  {
    try {
      Setting.unregister(this);
      NotifyWork.unregister(this);
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.list_line_watch_1, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    try {
      _view_list = (android.widget.ListView) view.findViewById(R.id.list);
      _view_empty = view.findViewById(R.id.empty);
      _view_list.setAdapter(_adapter);
      _view_list.setEmptyView(_view_empty);
      _view_list.setOnItemClickListener(this);
      _view_list.setOnItemLongClickListener(this);
      // setEmptyView has just shown the empty view, because the adapter has no cursor yet; hiding
      // it keeps it out of sight until the list updates its empty status after data arrives.
      _view_empty.setVisibility(View.INVISIBLE);
      setView();
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }

  }

  @Override
  public void onDestroyView()
  {
    try {
      // Detaches the adapter so the destroyed list does not keep referencing it; the fragment
      // keeps the adapter for the next view.
      _view_list.setAdapter(null);
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }

    super.onDestroyView();
  }

  @Override
  public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    // Stays null if building the query fails.
    Loader<Cursor> loader = null;
    try {
      String where = getWhere(SettingLineEdit.getValue());
      String order = getOrder(SettingLineOrder.getValue());
      // The projection must contain every column that bindView reads by name.
      loader = new DataLoader(getSherlockActivity(), DataWatch.Line.URI, TEXT.COLUMN, where, null, order);
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }
    return loader;
  }

  @Override
  public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor)
  {
    try {
      _adapter.swapCursor(cursor);
      // Applied after the swap so positions match the new rows, then cleared so later reloads do
      // not jump again.
      if (_select != null) {
        setSelection(_select.longValue());
        _select = null;
      }
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }

  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader)
  {
    try {
      // Drops the cursor when the loader resets, so the adapter never reads a cursor the loader
      // has released.
      _adapter.swapCursor(null);
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }

  }

  @Override
  public void onSettingChanged(String key)
  {
    try {
      if (key == "line_list") {
        setView();
      } else if (key == "line_order") {
        setView();
      } else if (key == "line_edit") {
        setView();
      } else if (key == "line") {
        // The current-line key does not reload; it re-reads the highlighted id and redraws the
        // rows.
        _adapter.setCurrent(true);
      }
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }
  }

  @Override
  public void onWorkStart(WorkEvent event)
  {
  }

  @Override
  public void onWorkEnd(WorkEvent event)
  {
    try {
      // Records the pending selection before setCurrent triggers a redraw.
      setSelection(event);
      setCurrent(event);
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> list, View item, int position, long id)
  {
    try {
      try {
        // While busy, the tap is dropped by throwing SkipException, which the inner catch
        // swallows.
        if (Busy.isBusy()) {
          throw new App.SkipException();
        }
        // For a CursorAdapter the id passed here is the row's _id column.
        final String uri = DataResolverWatchLine.getUri(id);
        if (SettingLineEdit.getValue()) {
          Rect rect = new Rect();
          // The item's on-screen top is used as the popup's vertical position.
          item.getGlobalVisibleRect(rect);
          final PopupLineWatch popup = new PopupLineWatch(getSherlockActivity(), null);
          popup.show(item, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.top, uri);
        } else {
          // getView(uri) yields 0 when the uri does not resolve to a main line.
          EventMain.open(uri, getView(uri), true);
        }
      } catch (App.SkipException e) {
      }
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> list, View item, int position, long id)
  {
    try {
      try {
        if (Busy.isBusy()) {
          throw new App.SkipException();
        }

        final String uri = DataResolverWatchLine.getUri(id);
        Rect rect = new Rect();
        item.getGlobalVisibleRect(rect);

        final PopupLineWatch popup = new PopupLineWatch(getSherlockActivity(), null);
        popup.show(item, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.top, uri);
      } catch (App.SkipException e) {
      }
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }

    // Returning true consumes the long press, so onItemClick does not also fire for it.
    return true;
  }

  private void setView()
  {
    final SettingLineList.VALUE mode = SettingLineList.getValue();
    final boolean visible = (mode == SettingLineList.VALUE.WATCH);

    if (_adapter != null) {
      // Refreshes the cached edit flag without notifying; the restarted load rebinds the rows
      // anyway.
      _adapter.setView(false);
    }
    if (visible) {
      // Restarting rather than init-ing the loader makes the new order take effect.
      getLoaderManager().restartLoader(0, null, this);
    }
    // There is no root view before onViewCreated or after the view is destroyed, so visibility is
    // only set when one exists.
    View view = getView();
    if (view != null) {
      view.setVisibility((visible ? View.VISIBLE : View.GONE));
    }
  }

  private void setSelection(long select)
  {
    // Linear scan comparing row ids; for ids 7, 5, 3 and select 5 it selects position 1, and an
    // absent id leaves the selection unchanged.
    final int last = _view_list.getCount();
    for (int i = 0; i < last; i += 1) {
      long id = _view_list.getItemIdAtPosition(i);
      if (id == select) {
        _view_list.setSelection(i);
        break;
      }
    }
  }

  private void setSelection(WorkEvent event)
  {
    try {
      // Cleared first so a hidden fragment or any non-add event leaves nothing pending.
      _select = null;
      if (!isVisible()) {
        throw new App.SkipException();
      }

      // -1 marks no id; only a WorkWatchAdd supplies one, and an add whose id is -1 is not stored.
      long rowid = -1;
      if (event instanceof WorkWatchAdd) {
        rowid = ((WorkWatchAdd) event).getId();
      }

      if (rowid != -1) {
        _select = rowid;
      }
    } catch (App.SkipException e) {
    }
  }

  private void setCurrent(WorkEvent event)
  {
    if (event instanceof WorkWatchAdd) {
      // Only add events refresh the current-line marker, with a redraw.
      _adapter.setCurrent(true);
    }
  }

  ///////////////////////////////////////////////////////////////////////////

  private static final String getWhere(boolean edit)
  {
    return null;
  }

  private static final String getOrder(SettingLineOrder.VALUE order)
  {
    String rtn = null;
    // Each order sorts by server first, so rows stay grouped by server; an unmatched value passes
    // null as the order.
    switch (order) {
      case ADD:
        rtn = TEXT.ORDER.ADD;
        break;
      case NAME:
        rtn = TEXT.ORDER.NAME;
        break;
      case NEWS:
        rtn = TEXT.ORDER.NEWS;
        break;
      default:
        break;
    }
    return rtn;
  }

  private static final long getCurrent()
  {
    // -1 when SettingLine holds NOVALUE, otherwise the watch-line id resolved from the stored uri.
    long rtn = -1;
    String uri = SettingLine.getValue();
    if (uri != SettingLine.NOVALUE) {
      rtn = DataResolverWatchLine.getId(uri);
    }
    return rtn;
  }

  private static final int getView(String uri)
  {
    // 0 when the uri does not resolve to a main line id.
    int rtn = 0;

    long line = DataResolverMainLine.getId(uri);
    if (line != -1) {
      rtn = DataResolverMainLine.getView(line);
    }
    return rtn;
  }

  ///////////////////////////////////////////////////////////////////////////

  private static final class TEXT
  {
    /**
     * CursorAdapter needs the _id column for item ids; the other names must match those read in
     * bindView.
     */
    public static final String[] COLUMN = {
            "_id",
            "server",
            "title",
            "text_",
            "news"
    };

    public static final class ORDER
    {
      /**
       * Within a server, the newest added rows (highest _id) come first.
       */
      public static final String ADD = "server asc, _id desc";
      public static final String NAME = "server asc, title asc";
      public static final String NEWS = "server asc, news desc";
    }
  }

  private static final class Adapter extends CursorAdapter
  {
    /**
     * Cached so binding does not query the settings per row; refreshed by setView and setCurrent.
     */
    private boolean _edit;
    private long _current;

    public Adapter(Context context)
    {
      // No cursor and no auto-requery; rows arrive later through swapCursor.
      super(context, null, false);
      _edit = SettingLineEdit.getValue();
      _current = getCurrent();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
      return new Item(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
      try {
        // Column indexes are looked up by name on every bind.
        final int ID = cursor.getColumnIndex("_id");
        final int SERVER = cursor.getColumnIndex("server");
        final int TITLE = cursor.getColumnIndex("title");
        final int TEXT = cursor.getColumnIndex("text_");
        final int NEWS = cursor.getColumnIndex("news");

        final long id = cursor.getLong(ID);
        final String server = cursor.getString(SERVER);
        final String title = cursor.getString(TITLE);
        final String text = cursor.getString(TEXT);
        final int news = cursor.getInt(NEWS);

        Item item = (Item) view;
        item.setIcon(server);
        item.setTitle(title);
        item.setText(text);
        // Edit mode shows only the edit marker; otherwise a row with news 3 shows the news marker,
        // and the row whose id equals _current shows the current marker.
        if (_edit) {
          item.setNews(false);
          item.setEdit(true);
          item.setCurrent(false);
        } else {
          item.setNews(news > 0);
          item.setEdit(false);
          item.setCurrent(id == _current);
        }
      } catch (final Exception exception) {
        UtilityLog.error(exception);
      }

    }

    public void setView(boolean notify)
    {
      _edit = SettingLineEdit.getValue();
      if (notify) {
        notifyDataSetChanged();
      }
    }

    public void setCurrent(boolean notify)
    {
      _current = getCurrent();
      if (notify) {
        notifyDataSetChanged();
      }
    }
  }

  private static final class Item extends FrameLayout
  {
    private final IconServer _view_icon;
    private final TextView _view_title;
    private final TextView _view_text;
    private final View _view_news;
    private final View _view_edit;
    private final View _view_current;

    public Item(Context context)
    {
      super(context);
      // Inflates the row layout into this FrameLayout, so the child lookups below search that
      // layout.
      inflate(context, R.layout.list_line_watch_2, this);
      _view_icon = (IconServer) findViewById(R.id.icon);
      _view_title = (TextView) findViewById(R.id.title);
      _view_text = (TextView) findViewById(R.id.text);
      _view_news = findViewById(R.id.news);
      _view_edit = findViewById(R.id.edit);
      _view_current = findViewById(R.id.current);
    }

    public void setIcon(String server)
    {
      _view_icon.set(server);
    }

    public void setTitle(String text)
    {
      _view_title.setText(text);
    }

    public void setText(String text)
    {
      _view_text.setText(text);
      // Null or empty text hides the second line instead of leaving a blank gap.
      _view_text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setNews(boolean flag)
    {
      _view_news.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setEdit(boolean flag)
    {
      _view_edit.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setCurrent(boolean flag)
    {
      _view_current.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

  }

}
