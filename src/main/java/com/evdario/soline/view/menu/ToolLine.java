/*
 * Toolbar for the line list: its buttons toggle SettingLineList between DISP and WATCH, toggle
 * SettingLineEdit, or open the add, display, order and other popups. setView redraws the three
 * state icons from those settings and from the unread count of watched lines. Redraws happen on
 * attach, on list and edit setting changes, and whenever content under DataWatch.Line.URI changes,
 * through a ContentObserver. Both listeners are registered on attach and removed on detach, so a
 * detached toolbar gets no callbacks.
 */
package com.evdario.soline.view.menu;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.data.DataWatch;
import com.evdario.soline.data.resolver.DataResolver;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.setting.Setting;
import com.evdario.soline.setting.SettingLineEdit;
import com.evdario.soline.setting.SettingLineList;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.win.popup.PopupLineAdd;
import com.evdario.soline.win.popup.PopupLineDisp;
import com.evdario.soline.win.popup.PopupLineOrder;
import com.evdario.soline.win.popup.PopupLineOther;

public class ToolLine extends LinearLayout implements Setting.OnNotifyListener, View.OnClickListener
{
  private final ImageView _view_disp;
  private final ImageView _view_watch;
  private final ImageView _view_edit;
  private final View _view_add;
  private final View _view_order;
  private final View _view_other;
  private final int _offset;

  public ToolLine(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    // popup を表示する場所を自分の上っぽい位置にする
    final int size = context.getResources().getDimensionPixelSize(R.dimen.tool_bar_size);
    // A third of the toolbar size; for a 48 px bar the offset is 16 px.
    _offset = size / 3;

    LayoutInflater.from(context).inflate(R.layout.tool_line, this, true);

    _view_add = findViewById(R.id.add);
    _view_disp = (ImageView) findViewById(R.id.disp);
    _view_order = findViewById(R.id.order);
    _view_other = findViewById(R.id.other);
    _view_watch = (ImageView) findViewById(R.id.watch);
    _view_edit = (ImageView) findViewById(R.id.edit);

    _view_add.setOnClickListener(this);
    _view_disp.setOnClickListener(this);
    _view_order.setOnClickListener(this);
    _view_other.setOnClickListener(this);
    _view_watch.setOnClickListener(this);
    _view_edit.setOnClickListener(this);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    try {
      // Drawn once before registering, so the icons are right even if no notification ever
      // arrives.
      setView();

      Setting.register(this);
      DataResolver.register(DataWatch.Line.URI, true, onData);
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    try {
      Setting.unregister(this);
      // Removing both listeners stops the redraws on a detached view.
      DataResolver.unregister(onData);
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }

    super.onDetachedFromWindow();
  }

  @Override
  public void onSettingChanged(String key)
  {
    try {
      if (key == "line_list") {
        setView();
      } else if (key == "line_edit") {
        setView();
      }
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }
  }

  @Override
  public void onClick(View view)
  {
    try {
      try {
        // While busy, the click is dropped via SkipException, which the inner catch swallows.
        if (Busy.isBusy()) {
          throw new App.SkipException();
        }

        final int id = view.getId();
        if (id == R.id.add) {
          final Rect rect = getRect(_view_add);
          final PopupLineAdd popup = new PopupLineAdd(getContext(), null);
          // With the button at left 100 and offset 16, the popup is placed at x 116 and y 16.
          popup.show(_view_add, Gravity.BOTTOM | Gravity.LEFT, (rect.left + _offset), (_offset));
        } else if (id == R.id.disp) {
          // The first press only switches to DISP; pressing again while already in DISP opens the
          // display popup.
          if (SettingLineList.getValue() == SettingLineList.VALUE.DISP) {
            final Rect rect = getRect(_view_disp);
            final PopupLineDisp popup = new PopupLineDisp(getContext(), null);
            popup.show(_view_disp, Gravity.BOTTOM | Gravity.LEFT, (rect.left + _offset), (_offset));
          } else {
            // No redraw here; the icons change when the setting change comes back through
            // onSettingChanged.
            SettingLineList.setValue(SettingLineList.VALUE.DISP);
          }
        } else if (id == R.id.order) {
          final Rect rect = getRect(_view_order);
          final PopupLineOrder popup = new PopupLineOrder(getContext(), null);
          popup.show(_view_order, Gravity.BOTTOM | Gravity.LEFT, (rect.left + _offset), (_offset));
        } else if (id == R.id.other) {
          final Rect rect = getRect(_view_other);
          final PopupLineOther popup = new PopupLineOther(getContext(), null);
          popup.show(_view_other, Gravity.BOTTOM | Gravity.LEFT, (rect.left + _offset), (_offset));
        } else if (id == R.id.watch) {
          SettingLineList.VALUE value = SettingLineList.getValue();
          // Any mode other than DISP switches back to DISP.
          if (value == SettingLineList.VALUE.DISP) {
            value = SettingLineList.VALUE.WATCH;
          } else {
            value = SettingLineList.VALUE.DISP;
          }
          SettingLineList.setValue(value);
        } else if (id == R.id.edit) {
          boolean value = SettingLineEdit.getValue();
          if (value) {
            value = false;
          } else {
            value = true;
          }
          SettingLineEdit.setValue(value);
        }
      } catch (App.SkipException e) {
      }
    } catch (final Exception exception) {
      UtilityLog.error(exception);
    }
  }

  private void setView()
  {
    final SettingLineList.VALUE value = SettingLineList.getValue();
    final boolean disped = (value == SettingLineList.VALUE.DISP);
    final boolean watched = (value == SettingLineList.VALUE.WATCH);
    final boolean edited = SettingLineEdit.getValue();
    // The unread count is read on every redraw, so data changes refresh the watch icon.
    final int news = DataResolverWatchLine.getNews();
    _view_disp.setImageResource((disped ? R.drawable.icon_line_disp_on : R.drawable.icon_line_disp_off));
    // In WATCH mode the watch icon shows on regardless of unread count; otherwise it shows the
    // news icon when the count is above zero.
    if (watched) {
      _view_watch.setImageResource(R.drawable.icon_watch_on);
    } else {
      _view_watch.setImageResource((news > 0 ? R.drawable.icon_watch_news : R.drawable.icon_watch_off));
    }
    _view_edit.setImageResource((edited ? R.drawable.icon_line_edit_on : R.drawable.icon_line_edit_off));
  }

  private static final Rect getRect(View view)
  {
    final Rect rtn = new Rect();
    // Global coordinates, so popup positions are relative to the screen rather than to this
    // toolbar.
    view.getGlobalVisibleRect(rtn);
    return rtn;
  }

  /**
   * The Handler binds to the looper of the thread that builds this view, so onChange runs there
   * and may touch the icons.
   */
  private final ContentObserver onData = new ContentObserver(new Handler())
  {
    @Override
    public void onChange(boolean selfChange)
    {
      try {
        setView();
      } catch (final Exception exception) {
        UtilityLog.error(exception);
      }

    }
  };

}
