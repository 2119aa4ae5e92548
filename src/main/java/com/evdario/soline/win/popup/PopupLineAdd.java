/*
 * Lists the ways to add a new line: one entry per server whose proxy has the Add feature started,
 * plus an entry for the selected line when it is not yet stored. Each menu row is paired with an
 * Action object kept in the adapter. A click runs the Action at the clicked position, which either
 * starts the server's add flow or requests WorkLineAdd for the uri. When no entry qualifies, an
 * information message is shown instead of an empty menu.
 */
package com.evdario.soline.win.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.win.dialog.DialogMsg;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.proxy.Proxy;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.setting.SettingLine;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.event.WorkLineAdd;

import java.util.ArrayList;

public class PopupLineAdd extends PopupMenu implements PopupMenu.OnItemClickListener {

	public PopupLineAdd(Context context, AttributeSet attr) {
		super(context, attr);
		setChoiceMode(com.evdario.soline.common.win.popup.PopupMenu.CHOICE_MODE.NONE);
		setOnItemClickListener(this);
	}

	public void show(View parent, int gravity, int x, int y) throws Exception {
		setAdapter(null);
		Adapter adapter = new Adapter(getContext());
		// Server rows come first, in the order getServer returns them, so with n servers positions
		// 0 to n-1 map to servers.
		for (String server : ProxyManager.getServer()) {
			if (ProxyManager.isStart(server, Proxy.Add.class)) {
				adapter.addServer(server);
			}
		}
		String uri = SettingLine.getValue();
		if (uri != SettingLine.NOVALUE) {
			// An id of -1 means the uri has no main-line record, so a direct add is offered.
			if (DataResolverMainLine.getId(uri) == -1L) {
				adapter.addCurrent(uri);
			}
		}
		if (adapter.getCount() > 0) {
			setAdapter(adapter);
			showPopup(parent, gravity, x, y, 0);
		} else {
			// Reached when no server qualifies and there is no unsaved current line.
			DialogMsg.notify(getContext(), R.string.popup_line_add_msg_1,
					DialogMsg.ICON.INFO, null);
		}
	}

	@Override
	public void onItemClick(int position, long id) {
		try {
			if (Busy.isBusy()) {
				throw new App.SkipException();
			}
			// The position, not the id, selects the action, because every row here is added with
			// id 0.
			Adapter adapter = (Adapter) getAdapter();
			adapter.action(position);
		} catch (App.SkipException e) {
			// NOP
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	/**
	 * Adds the line given by a uri without going through a server's own add flow.
	 */
	private static final class ActionCurrent implements Action {

		private final String _uri;

		public ActionCurrent(String uri) {
			_uri = uri;
		}

		@Override
		public void exec() throws Exception {
			WorkClient.request(new WorkLineAdd(_uri));
		}

	}

	/**
	 * Keeps _action in step with the rows: each add method appends exactly one row and one Action,
	 * so row N runs _action.get(N).
	 */
	private static final class Adapter extends
			com.evdario.soline.common.win.popup.PopupMenu.Adapter {

		private final ArrayList<Action> _action = new ArrayList<Action>();

		public Adapter(Context context) {
			super(context);
		}

		public void addServer(String server) throws Exception {
			Context context = getContext();
			// The icon and label come from the server's proxy, not from app resources.
			Drawable icon = ProxyManager.getDrawable(server, context, 1);
			String text = ProxyManager.getString(server, 0);
			add(0L, icon, text);
			_action.add(new ActionServer(context, server));
		}

		public void addCurrent(String uri) throws Exception {
			add(0L, R.drawable.icon_line_add, R.string.popup_line_add_current);
			_action.add(new ActionCurrent(uri));
		}

		public void action(int position) throws Exception {
			Action action = _action.get(position);
			action.exec();
		}

	}

	/**
	 * Hands off to the proxy's add flow for that server, using the context saved when the row was
	 * built.
	 */
	private static final class ActionServer implements Action {

		private final Context _context;

		private final String _server;

		public ActionServer(Context context, String server) {
			_context = context;
			_server = server;
		}

		@Override
		public void exec() throws Exception {
			ProxyManager.startAdd(_server, _context);
		}

	}

	private static interface Action {

		public void exec() throws Exception;

	}

}
