/*
 * An activity shown as a dialog that lists one row per known server whose plugin package is
 * installed. Each row shows the app icon and label, info and store buttons, and a +1 button.
 * onCreate builds the rows once, and onResume refreshes +1 visibility each time the activity
 * returns to the front, for example after the store. The add button and its divider are hidden in
 * the full package; add opens the plugin URL from resources and dismisses the dialog, while any
 * other click routed to the dialog cancels it.
 */
package com.evdario.soline.win.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdario.soline.R;
import com.evdario.soline.common.win.dialog.DialogActivity;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.proxy.ProxyPackage;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.view.share.ButtonPlusOne2;

public class DialogPlugin extends DialogActivity {
	private ViewGroup _view_list;
	private View _view_close;
	private View _view_add;
	private View _view_divider;

	/**
	 * Starts the dialog as its own activity through an explicit intent.
	 */
	public static final void show(Context context) {
		Intent intent = new Intent(context, DialogPlugin.class);
		context.startActivity(intent);
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			boolean full = com.evdario.soline.Package.isFull();

			setTitle(R.string.dialog_plugin);
			setGravity(Gravity.CENTER);
			setView(R.layout.dialog_plugin_1);

			_view_list = (ViewGroup) findViewById(R.id.list);
			_view_close = findViewById(R.id.close);
			_view_add = findViewById(R.id.add);
			_view_divider = findViewById(R.id.divider);

			// Rows are built before the listeners and visibility are set, so a build failure skips
			// those steps too.
			build(_view_list);

			_view_close.setOnClickListener(this);
			_view_add.setOnClickListener(this);

			// The full package hides the add entry and its divider, leaving only close.
			_view_add.setVisibility(full ? View.GONE : View.VISIBLE);
			_view_divider.setVisibility(full ? View.GONE : View.VISIBLE);

		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			update(_view_list);
		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		try {
			if (view.getId() == R.id.add) {
				Uri uri = Uri.parse(getString(R.string.plugin));
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				dismiss();
			} else {
				// Any id other than add, including close, cancels the dialog.
				cancel();
			}
		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return;
	}

	/**
	 * Servers whose package lookup throws are skipped and the loop continues. Stripes come from
	 * the current child count, so they alternate among added rows only: the first row is plain,
	 * the second striped and the third plain, even if servers between them were skipped.
	 */
	private static final void build(ViewGroup view) throws Exception {
		Context context = view.getContext();
		PackageManager manager = context.getPackageManager();

		for (String server : ProxyManager.getServer()) {
			String package_ = null;

			try {
				package_ = ProxyPackage.get(server);
				PackageInfo info = manager.getPackageInfo(package_, 0);

				Drawable icon = manager.getApplicationIcon(package_);
				CharSequence label = manager.getApplicationLabel(info.applicationInfo);

				boolean stripe = (view.getChildCount() % 2) != 0;
				Item item = new Item(context, server, package_);
				item.setStripe(stripe);
				item.setIcon(icon);
				item.setLabel(label);
				view.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			} catch (Exception e) {
				// skip servers whose package is not available
			}
		}
		return;
	}

	/**
	 * Reads the +1 state once and applies it to every row; each child is cast to Item, so the list
	 * must hold only rows from build.
	 */
	private static final void update(ViewGroup view) {
		Context context = view.getContext();
		boolean plusone = ButtonPlusOne2.isActive(context);

		for (int i = 0; i < view.getChildCount(); ++i) {
			Item item = (Item) view.getChildAt(i);

			item.setPlusOne(plusone);
		}
		return;
	}

	private static final class Item extends FrameLayout implements View.OnClickListener {
		/**
		 * Stripe color read from the theme once per row.
		 */
		private final int _stripe;
		private final String _server;
		/**
		 * _store backs the store button, and _market is the URL given to the +1 button; both are
		 * formatted from resources with the package name.
		 */
		private final String _store;
		private final String _market;
		private final ImageView _view_icon;
		private final TextView _view_label;
		private final View _view_info;
		private final View _view_store;
		private final ButtonPlusOne2 _view_plusone;

		public Item(Context context, String server, String package_) {
			super(context);

			_server = server;
			_store = context.getString(R.string.store, package_);
			_market = context.getString(R.string.market, package_);

			TypedArray typed = context.obtainStyledAttributes(R.styleable.CommonTheme);

			// Transparent when the theme doesn't set it.
			_stripe = typed.getColor(R.styleable.CommonTheme_commonRowStripe, Color.TRANSPARENT);

			// A TypedArray must be recycled once read.
			typed.recycle();

			View.inflate(context, R.layout.dialog_plugin_2, this);

			_view_icon = (ImageView) findViewById(R.id.icon);
			_view_label = (TextView) findViewById(R.id.label);
			_view_info = findViewById(R.id.info);
			_view_store = findViewById(R.id.store);
			_view_plusone = (ButtonPlusOne2) findViewById(R.id.plusone);

			_view_info.setOnClickListener(this);
			_view_store.setOnClickListener(this);

			_view_plusone.setUrl(_market);

			return;
		}

		public void setStripe(boolean flag) {

			if (flag == true) {
				this.setBackgroundColor(_stripe);
			} else {
				// Resource 0 clears the background, so non-striped rows show whatever lies behind
				// them.
				this.setBackgroundResource(0);
			}
			return;
		}

		public void setIcon(Drawable drawable) {

			_view_icon.setImageDrawable(drawable);
			return;
		}

		public void setLabel(CharSequence text) {

			_view_label.setText(text);
			return;
		}

		public void setPlusOne(boolean active) {

			if (active == true) {
				// setView is called before the button is shown, each time +1 is active.
				_view_plusone.setView();
				_view_plusone.setVisibility(View.VISIBLE);
			} else {
				_view_plusone.setVisibility(View.GONE);
			}
			return;
		}

		@Override
		public void onClick(View view) {

			try {
				Context context = getContext();
				int id = view.getId();

				// Info goes through ProxyManager for this row's server, and store opens the
				// formatted store URI.
				if (id == R.id.info) {
					ProxyManager.startInfo(_server, context);

				} else if (id == R.id.store) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_store));
					context.startActivity(intent);
				}
			} catch (Exception e) {
				UtilityLog.error(e);
			}
			return;
		}
	}
}
