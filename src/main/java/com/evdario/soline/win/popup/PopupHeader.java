/*
 * Builds a context menu for the line held in SettingLine and turns the chosen item into a
 * background work request or a screen open. show reads the setting once into _uri, adds only the
 * items that apply, and reports whether anything was shown. The items are: add when the line is
 * not in the main list, a watch toggle when the header allows watching, and the list and page
 * views. onItemClick then acts on that same _uri, so it uses the value captured at the last show
 * call, not the current setting.
 */
package com.evdario.soline.win.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.utility.UtilityFlag;
import com.evdario.soline.data.DataTemp;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.data.resolver.DataResolverTempHeader;
import com.evdario.soline.data.resolver.DataResolverTempLine;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.msg.event.EventMain;
import com.evdario.soline.setting.SettingLine;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.event.WorkLineAdd;
import com.evdario.soline.work.event.WorkWatchAdd;
import com.evdario.soline.work.event.WorkWatchDelete;

public class PopupHeader extends PopupMenu implements PopupMenu.OnItemClickListener {

	private String _uri;

	public PopupHeader(Context context, AttributeSet attr) {
		super(context, attr);
		setChoiceMode(com.evdario.soline.common.win.popup.PopupMenu.CHOICE_MODE.NONE);
		setOnItemClickListener(this);
	}

	public boolean show(View parent, int gravity, int x, int y) {
		// Captured here so the click handler acts on the line the menu was built for.
		_uri = SettingLine.getValue();
		// Detaches any previous adapter before a new one is built.
		setAdapter(null);
		com.evdario.soline.common.win.popup.PopupMenu.Adapter adapter = new com.evdario.soline.common.win.popup.PopupMenu.Adapter(getContext());
		// Items are added only when getValue returned something other than the NOVALUE constant;
		// otherwise the adapter stays empty and nothing is shown.
		if (_uri != SettingLine.NOVALUE) {
			// An id of -1 from the main-line resolver means the line is not yet stored, so the add
			// item is offered.
			boolean add = (DataResolverMainLine.getId(_uri) == -1L);
			long line = DataResolverTempLine.getId(_uri);
			DataTemp.Header.Record data = DataResolverTempHeader.get(line);
			// A blank record is used when no temp header exists, so the flag test below needs no
			// null check.
			if (data == null) {
				data = new DataTemp.Header.Record();
			}
			// flag bit 2 marks the line as watchable
			boolean watch1 = UtilityFlag.is(data.flag, 2);
			// Any watch entry for this uri counts as watched, so the item offers to turn watching
			// off; otherwise it offers to turn it on.
			boolean watch2 = (DataResolverWatchLine.getCount(_uri) > 0);
			if (add) {
				adapter.add(R.id.item_header_add, R.drawable.icon_line_add,
						R.string.popup_header_add);
			}
			if (watch1) {
				if (watch2) {
					adapter.add(R.id.item_header_watch_off,
							R.drawable.icon_watch_on, R.string.popup_header_watch_off);
				} else {
					adapter.add(R.id.item_header_watch_on,
							R.drawable.icon_watch_off, R.string.popup_header_watch_on);
				}
			}
			adapter.add(R.id.item_header_list, R.drawable.icon_view_list,
					R.string.popup_header_list);
			adapter.add(R.id.item_header_page, R.drawable.icon_view_page,
					R.string.popup_header_page);
		}
		// Returns false without showing when no item was added, so the caller can react.
		boolean show = (adapter.getCount() > 0);
		if (show) {
			setAdapter(adapter);
			showPopup(parent, gravity, x, y, 0);
		}
		return show;
	}

	@Override
	public void onItemClick(int position, long id) {
		try {
			final int item = (int) id;
			// Clicks while busy are dropped through SkipException, which is caught and ignored
			// below.
			if (Busy.isBusy()) {
				throw new App.SkipException();
			}
			switch (item) {
			case R.id.item_header_add:
				WorkClient.request(new WorkLineAdd(_uri));
				break;
			case R.id.item_header_watch_off:
				WorkClient.request(new WorkWatchDelete(_uri));
				break;
			case R.id.item_header_watch_on:
				WorkClient.request(new WorkWatchAdd(_uri));
				break;
			case R.id.item_header_list:
				// The second argument picks the view: 0 opens the list view and 1 the page view,
				// matching the icons above.
				EventMain.open(_uri, 0, false);
				break;
			case R.id.item_header_page:
				EventMain.open(_uri, 1, false);
				break;
			}
		} catch (App.SkipException e) {
			// NOP
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

}
