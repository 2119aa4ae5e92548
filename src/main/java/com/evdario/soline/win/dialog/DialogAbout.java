/*
 * Shows an about dialog with the app version, a web link, a mail link and one icon per running
 * server that supports the info proxy. onCreate reads the package info once and passes it both to
 * the version view and to getLinkText and getSubject, which fall back to the unknown string when
 * it is null. onStart focuses the OK button, whose click only dismisses. Every step logs
 * exceptions instead of throwing, so a failure leaves part of the dialog empty rather than closing
 * it.
 */
package com.evdario.soline.win.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdario.soline.R;
import com.evdario.soline.common.html.HtmlBuilder;
import com.evdario.soline.common.view.TextHtml;
import com.evdario.soline.common.win.dialog.DialogBase;
import com.evdario.soline.proxy.Proxy;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.view.IconInfoServer;

public class DialogAbout extends DialogBase implements DialogInterface.OnClickListener {
	/**
	 * Views from the dialog_about layout, found only after setView has inflated it in onCreate.
	 */
	private TextView _view_version;
	private TextHtml _view_link;
	private LinearLayout _view_info;

	public DialogAbout(Context context) {
		super(context);
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Context context = getContext();
			PackageInfo info = getPackageInfo(context);
			String link = getLinkText(context, info);

			setIcon(R.drawable.common_ic_launcher);
			setTitle(R.string.app_name);
			setGravity(Gravity.CENTER);
			// setView must come before the findViewById calls, since those views belong to this
			// layout.
			setView(R.layout.dialog_about);
			setButton(DialogInterface.BUTTON_POSITIVE, TEXT.OK, this);

			_view_version = (TextView) findViewById(R.id.version);
			_view_link = (TextHtml) findViewById(R.id.link);
			_view_info = (LinearLayout) findViewById(R.id.info);

			// Null info means the package lookup failed, so the unknown string is shown instead of
			// a version.
			if (info != null) {
				_view_version.setText(info.versionName);
			} else {
				_view_version.setText(R.string.unknown);
			}
			_view_link.setText(link);
			setInfoIcon(_view_info);

		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return;
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			// Gives the OK button the initial focus each time the dialog starts.
			Button button = getButton(DialogInterface.BUTTON_POSITIVE);

			button.requestFocus();

		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		try {
			dismiss();
		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return;
	}

	/**
	 * Returns null on any failure, and callers treat null as an unknown version.
	 */
	private static final PackageInfo getPackageInfo(Context context) {
		PackageInfo result = null;

		try {
			String name = context.getPackageName();
			PackageManager manager = context.getPackageManager();

			result = manager.getPackageInfo(name, PackageManager.GET_META_DATA);

		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return result;
	}

	/**
	 * Builds one paragraph: a web link, the slash resource between spaces, and a mail link whose
	 * target is the mail string plus "?subject=" plus getSubject. If a step throws, the HTML
	 * appended so far is returned.
	 */
	private static final String getLinkText(Context context, PackageInfo info) throws Exception {
		HtmlBuilder html = new HtmlBuilder();

		try {
			String mail = context.getString(R.string.mail);
			String subject = getSubject(context, info);

			html.P(true);
			html.A(context.getString(R.string.www));
			html.TEXT(context.getString(R.string.dialog_about_web));
			html.A();
			html.TEXT(" ");
			html.TEXT(context.getString(R.string.slash));
			html.TEXT(" ");
			html.A(mail + "?subject=" + subject);
			html.TEXT(context.getString(R.string.dialog_about_mail));
			html.A();
			html.P(false);

		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return html.toString();
	}

	/**
	 * With subject text S, version label V and version name 2.1 the result is "S (V 2.1)"; with
	 * null info the unknown string takes the name's place. On failure the partial text is
	 * returned.
	 */
	private static final String getSubject(Context context, PackageInfo info) {
		StringBuilder text = new StringBuilder();

		try {
			text.append(context.getString(R.string.dialog_about_mail_subject));
			text.append(" (");
			text.append(context.getString(R.string.dialog_about_version));
			text.append(' ');

			if (info != null) {
				text.append(info.versionName);
			} else {
				text.append(context.getString(R.string.unknown));
			}
			text.append(')');

		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return text.toString();
	}

	/**
	 * Clears the container, then adds one IconInfoServer for each server whose
	 * ProxyManager.isStart check with Proxy.Info returns true. An exception ends the loop and
	 * keeps the icons already added.
	 */
	private static final void setInfoIcon(LinearLayout view) {

		try {
			Context context = view.getContext();

			view.removeAllViews();

			for (String server : ProxyManager.getServer()) {
				if (ProxyManager.isStart(server, Proxy.Info.class) == false) {
					continue;
				}
				IconInfoServer info = new IconInfoServer(context, null);

				info.set(server);
				view.addView(info, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return;
	}
}
