/*
 * Context menu for one stored line, looked up by its main-line id. show loads the record into
 * _data and adds items according to its state. For lines with an account, it also asks the worker
 * for the connection state. The popup listens for work notifications while open and stops on
 * dismiss; onWorkEnd enables disconnect once WorkStateGet1 reports state 2. Clicks and both
 * confirmation callbacks act on the _data captured by the last show.
 */
package com.evdario.soline.win.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.utility.UtilityFlag;
import com.evdario.soline.common.win.dialog.DialogMsg;
import com.evdario.soline.data.DataMain;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.msg.event.EventMain;
import com.evdario.soline.msg.notify.NotifyWork;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.win.dialog.DialogLineView;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.WorkEvent;
import com.evdario.soline.work.event.WorkDisconnect1;
import com.evdario.soline.work.event.WorkLineActive1;
import com.evdario.soline.work.event.WorkLineDelete1;
import com.evdario.soline.work.event.WorkStateGet1;
import com.evdario.soline.work.event.WorkWatchAdd;
import com.evdario.soline.work.event.WorkWatchDelete;

public class PopupLineItem extends PopupMenu implements NotifyWork.OnNotifyListener,
		PopupMenu.OnItemClickListener {

	/**
	 * The record loaded by show, read by every click and dialog handler.
	 */
	private DataMain.Line.Record _data;

	public PopupLineItem(Context context, AttributeSet attr) {
		super(context, attr);
		setChoiceMode(com.evdario.soline.common.win.popup.PopupMenu.CHOICE_MODE.NONE);
		setOnItemClickListener(this);
	}

	/**
	 * Does nothing when the app is busy; only SkipException is caught here, so other failures
	 * reach the caller.
	 */
	public void show(View parent, int gravity, int x, int y, long id) {
		try {
			if (Busy.isBusy()) {
				throw new App.SkipException();
			}
			_data = DataResolverMainLine.get(id);
			// Rejects a record whose id differs from the one asked for; this RuntimeException is
			// not caught here.
			if (_data.id != id) {
				throw new RuntimeException();
			}
			// Only lines with a non-empty account get the disconnect item.
			boolean disconnect = !TextUtils.isEmpty(_data.account);
			boolean inactive = _data.inactive;
			// flag bit 2 marks the line as watchable
			boolean watch1 = UtilityFlag.is(_data.flag, 2);
			boolean watch2 = (DataResolverWatchLine.getCount(_data.uri) > 0);
			// 0 selects the list icon and 1 the page icon; any other view value leaves 0, which
			// adds the view item with no icon.
			int view = 0;
			switch (_data.view) {
			case 0:
				view = R.drawable.icon_view_list;
				break;
			case 1:
				view = R.drawable.icon_view_page;
				break;
			}
			com.evdario.soline.common.win.popup.PopupMenu.Adapter adapter = new com.evdario.soline.common.win.popup.PopupMenu.Adapter(getContext());
			adapter.add(R.id.item_line_item_delete, 0, R.string.popup_line_item_delete);
			if (disconnect) {
				adapter.add(R.id.item_line_item_disconnect, 0,
						R.string.popup_line_item_disconnect);
			}
			// Exactly one of active and inactive is shown, the opposite of the current state.
			if (inactive) {
				adapter.add(R.id.item_line_item_active, 0, R.string.popup_line_item_active);
			} else {
				adapter.add(R.id.item_line_item_inactive, 0,
						R.string.popup_line_item_inactive);
			}
			if (watch1) {
				if (watch2) {
					adapter.add(R.id.item_line_item_watch_off,
							R.drawable.icon_watch_on, R.string.popup_line_item_watch_off);
				} else {
					adapter.add(R.id.item_line_item_watch_on,
							R.drawable.icon_watch_off, R.string.popup_line_item_watch_on);
				}
			}
			adapter.add(R.id.item_line_item_view, view, R.string.popup_line_item_view);
			adapter.add(R.id.item_line_item_open, 0, R.string.popup_line_item_open);
			// disconnect stays disabled until the connection state is known
			adapter.setEnable(R.id.item_line_item_disconnect, false);
			setAdapter(adapter);
			showPopup(parent, gravity, x, y, 0);
			// The state request is sent only when the disconnect item exists, since only that
			// item's enabled flag depends on the answer.
			if (disconnect) {
				WorkClient.request(new WorkStateGet1(id));
			}
			// Registered after showing so that onWorkEnd can update this popup's adapter.
			NotifyWork.register(this);
		} catch (App.SkipException e) {
			// NOP
		}
	}

	@Override
	public void onDismiss() {
		try {
			// Unregisters before the base class dismisses; an error here is logged and the
			// dismissal still goes ahead.
			NotifyWork.unregister(this);
		} catch (Exception e) {
			UtilityLog.error(e);
		}
		super.onDismiss();
	}

	@Override
	public void onWorkStart(WorkEvent event) {
		// NOP
	}

	@Override
	public void onWorkEnd(WorkEvent event) {
		try {
			// Other work events are ignored; only the state result changes the menu.
			if (event instanceof WorkStateGet1) {
				int state = ((WorkStateGet1) event).getState();
				com.evdario.soline.common.win.popup.PopupMenu.Adapter adapter = (com.evdario.soline.common.win.popup.PopupMenu.Adapter) getAdapter();
				// Enabled only when the reported state equals 2; any other value leaves the item
				// disabled.
				adapter.setEnable(R.id.item_line_item_disconnect,
						state == 2);
				// Needed so the visible list redraws with the new enabled state.
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	@Override
	public void onItemClick(int position, long id) {
		try {
			final int item = (int) id;
			if (Busy.isBusy()) {
				throw new App.SkipException();
			}
			switch (item) {
			case R.id.item_line_item_delete:
				// Delete and disconnect both wait for confirmation; their requests are sent from
				// onDelete or onDisconnect.
				DialogMsg.confirm(getContext(),
						R.string.popup_line_item_msg_1, DialogMsg.ICON.ALERT,
						onDelete, null);
				break;
			case R.id.item_line_item_disconnect:
				DialogMsg.confirm(getContext(),
						R.string.popup_line_item_msg_2, 0,
						onDisconnect, null);
				break;
			case R.id.item_line_item_active:
				WorkClient.request(new WorkLineActive1(_data.id, true));
				break;
			case R.id.item_line_item_inactive:
				WorkClient.request(new WorkLineActive1(_data.id, false));
				break;
			case R.id.item_line_item_watch_on:
				WorkClient.request(new WorkWatchAdd(_data.uri));
				break;
			case R.id.item_line_item_watch_off:
				WorkClient.request(new WorkWatchDelete(_data.uri));
				break;
			case R.id.item_line_item_view:
				DialogLineView dialog = new DialogLineView(getContext());
				dialog.show(_data.id);
				break;
			case R.id.item_line_item_open:
				// Opens with the line's stored view mode and true as the third argument, where the
				// header menu passes false.
				EventMain.open(_data.uri, _data.view, true);
				break;
			}
		} catch (App.SkipException e) {
			// NOP
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	/**
	 * Checks Busy again, because time passes while the dialog is open.
	 */
	private final DialogInterface.OnClickListener onDelete = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				if (Busy.isBusy()) {
					throw new App.SkipException();
				}
				WorkClient.request(new WorkLineDelete1(_data.id));
			} catch (App.SkipException e) {
				// NOP
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	};

	/**
	 * Follows the same pattern as onDelete: a confirmed disconnect sends WorkDisconnect1 for the
	 * stored id.
	 */
	private final DialogInterface.OnClickListener onDisconnect = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				if (Busy.isBusy()) {
					throw new App.SkipException();
				}
				WorkClient.request(new WorkDisconnect1(_data.id));
			} catch (App.SkipException e) {
				// NOP
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	};

}
