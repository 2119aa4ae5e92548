/*
 * Offers delete, activate and deactivate for the lines of one account on one server. show stores
 * the server and account in fields and always shows the same three items. onItemClick sends
 * activate and deactivate straight to WorkClient, while delete first asks for confirmation and
 * sends its request from the onDelete callback. Both handlers read the fields, so they use
 * whatever pair the most recent show call stored.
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

public class PopupLineAccount extends PopupMenu implements PopupMenu.OnItemClickListener {
	
	private String _server;

	private String _account;

	public PopupLineAccount(Context context, AttributeSet attr) {
		super(context, attr);
		setChoiceMode(com.evdario.soline.common.win.popup.PopupMenu.CHOICE_MODE.NONE);
		setOnItemClickListener(this);
	}

	public void show(View parent, int gravity, int x, int y, String server,
			String account) {
		_server = server;
		_account = account;
		com.evdario.soline.common.win.popup.PopupMenu.Adapter adapter = new com.evdario.soline.common.win.popup.PopupMenu.Adapter(getContext());
		// Rows carry no icon (0); the id, not the position, picks the action in onItemClick.
		adapter.add(R.id.item_line_account_1, 0, R.string.popup_line_account_delete);
		adapter.add(R.id.item_line_account_2, 0, R.string.popup_line_account_active);
		adapter.add(R.id.item_line_account_3, 0, R.string.popup_line_account_inactive);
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
			case R.id.item_line_account_1:
				// Deletion goes through a confirmation dialog; nothing is requested until the user
				// accepts.
				DialogMsg.confirm(getContext(),
						R.string.popup_line_account_msg_1, DialogMsg.ICON.ALERT,
						onDelete, null);
				break;
			case R.id.item_line_account_2:
				// The null third argument leaves the kind unset, so the request is scoped by
				// server and account; true activates, and false in the next case deactivates.
				WorkClient.request(new WorkLineActive2(_server, _account, null,
						true));
				break;
			case R.id.item_line_account_3:
				WorkClient.request(new WorkLineActive2(_server, _account, null,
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
	 * Runs when the confirmation is accepted and checks Busy again, because work may have started
	 * while the dialog was open.
	 */
	private final DialogInterface.OnClickListener onDelete = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				if (Busy.isBusy()) {
					throw new App.SkipException();
				}
				WorkClient.request(new WorkLineDelete2(_server, _account, null));
			} catch (App.SkipException e) {
				// NOP
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	};

}
