/*
 * Offers delete, activate and deactivate for the lines of one kind on one server, following the
 * same pattern as the per-account menu. show stores the server and kind and always shows three
 * items. Activate and deactivate go straight to WorkClient, while delete waits for a confirmation
 * handled by onDelete. Both handlers read the fields stored by the most recent show call.
 */
package com.evdario.soline.win.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.win.dialog.DialogMsg;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.event.WorkLineActive2;
import com.evdario.soline.work.event.WorkLineDelete2;

public class PopupLineKind extends PopupMenu implements PopupMenu.OnItemClickListener {

	private String _server;

	private String _kind;

	public PopupLineKind(Context context, AttributeSet attr) {
		super(context, attr);
		setChoiceMode(com.evdario.soline.common.win.popup.PopupMenu.CHOICE_MODE.NONE);
		setOnItemClickListener(this);
	}

	public void show(View parent, int gravity, int x, int y, String server,
			String kind) {
		_server = server;
		_kind = kind;
		com.evdario.soline.common.win.popup.PopupMenu.Adapter adapter = new com.evdario.soline.common.win.popup.PopupMenu.Adapter(getContext());
		// Rows carry no icon; the ids pick the action in onItemClick.
		adapter.add(R.id.item_line_kind_1, 0, R.string.popup_line_kind_delete);
		adapter.add(R.id.item_line_kind_2, 0, R.string.popup_line_kind_active);
		adapter.add(R.id.item_line_kind_3, 0, R.string.popup_line_kind_inactive);
		setAdapter(adapter);
		showPopup(parent, gravity, x, y, 0);
	}

	@Override
	public void onItemClick(int position, long id) {
		try {
			final int item = (int) id;
			if (Busy.isBusy()) {
				throw new App.SkipException();
			}
			switch (item) {
			case R.id.item_line_kind_1:
				DialogMsg.confirm(getContext(),
						R.string.popup_line_kind_msg_1, DialogMsg.ICON.ALERT, onDelete,
						null);
				break;
			case R.id.item_line_kind_2:
				// The account is passed as null, so the request is scoped by server and kind; true
				// activates, and false in the next case deactivates.
				WorkClient.request(new WorkLineActive2(_server, null, _kind,
						true));
				break;
			case R.id.item_line_kind_3:
				WorkClient.request(new WorkLineActive2(_server, null, _kind,
						false));
				break;
			}
		} catch (App.SkipException e) {
			// NOP
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	/**
	 * Runs on confirmation and checks Busy again, because work may have begun while the dialog was
	 * open.
	 */
	private final DialogInterface.OnClickListener onDelete = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				if (Busy.isBusy()) {
					throw new App.SkipException();
				}
				WorkClient.request(new WorkLineDelete2(_server, null, _kind));
			} catch (App.SkipException e) {
				// NOP
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	};

}
