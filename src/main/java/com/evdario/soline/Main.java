/*
 * Hosts one content area and a left-side MenuDrawer, and swaps ListEntry or PageEntry fragments
 * into the content on request. Open requests from the launch intent, a new intent or EventMain all
 * go through a Handler. The Handler keeps only the latest request and re-posts it every OPEN_DELAY
 * ms until the drawer is closed and Busy reports no activity. Listeners registered in onCreate and
 * removed in onDestroy drive the action-bar spinner from NotifyBusy, the progress dialog and error
 * or auth handling from NotifyWork, and menu actions from EventMain. App.SkipException is thrown
 * inside inner try blocks to leave a step early without logging.
 */
package com.evdario.soline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.Window;
import com.evdario.soline.common.intent.MainLaunch;
import com.evdario.soline.common.packet.PacketOpen;
import com.evdario.soline.common.utility.UtilityTime;
import com.evdario.soline.common.win.dialog.DialogMsg;
import com.evdario.soline.msg.event.EventMain;
import com.evdario.soline.msg.notify.NotifyBusy;
import com.evdario.soline.msg.notify.NotifyMain;
import com.evdario.soline.msg.notify.NotifyWork;
import com.evdario.soline.proxy.Proxy;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.setting.SettingTheme;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.view.content.ListEntry;
import com.evdario.soline.view.content.PageEntry;
import com.evdario.soline.win.dialog.DialogAbout;
import com.evdario.soline.win.dialog.DialogProgress;
import com.evdario.soline.win.dialog.DialogWatch;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.WorkEvent;
import com.evdario.soline.work.event.WorkServer;
import com.evdario.soline.work.event.WorkTempClear;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class Main extends SherlockFragmentActivity implements FragmentManager.OnBackStackChangedListener
	,NotifyBusy.OnNotifyListener, NotifyWork.OnNotifyListener ,EventMain.OnEventListener {
	/**
	 *
	 * @hide
	 * 
	 */
	public static final class EXTRA {
		/** メニュー表示 */
		public static final String MENU = "menu";
	}
	
	/**
	 * 画面オープンの遅延時間
	 * 
	 */
	private static final long OPEN_DELAY = 100L;
	
	/** ドロワー */
	private MenuDrawer _view_drawer;
	/** プログレス */
	private DialogProgress _dialog_progress;
	/** ハンドラー [open] */
	private Handler _handler_open;
	
	/** 起動パラメータ */
	private PacketOpen _launch_data;
	/** メニュー表示 */
	private Boolean _launch_menu;

	/**
	 * ドロワーが閉じていて処理中でなければ画面を開く。そうでなければ再試行
	 * 
	 */
	private final Handler.Callback onOpen = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				// Any state other than closed, such as open or mid-drag, forces a retry; an open
				// drawer is also asked to close so a later retry can pass.
				int state = _view_drawer.getDrawerState();
				
				if (state == MenuDrawer.STATE_OPEN) {
					_view_drawer.closeMenu();
				}
				
				boolean retry = false;
				if (state != MenuDrawer.STATE_CLOSED) {
					retry = true;
				}
				// Retries repost the same packet after OPEN_DELAY, so a request waits in 100 ms
				// steps until work, downloads and loaders have all ended.
				if (Busy.isBusy()) {
					retry = true;
				}
				
				if (retry) {
					open((PacketOpen)msg.obj, OPEN_DELAY);
				}
				else {
					open((PacketOpen)msg.obj);
				}
			}catch (Exception e) { UtilityLog.error(e); }
			
			// The message is always reported handled, including when open fails and the error is
			// logged.
			return true;
		}
	};
	
	/** プログレスの中断 */
	private final DialogProgress.OnBreakListener onBreak = new DialogProgress.OnBreakListener() {
		@Override
		public void onBreak() {
			WorkClient.break_();
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window is built with it.
		setTheme(this, SettingTheme.getValue());
		
		super.onCreate(savedInstanceState);
		
		try {
			FragmentManager manager = getSupportFragmentManager();
			
			{
				// The progress feature is requested before MenuDrawer.attach sets any content,
				// because window features must be requested before content is added.
				ActionBar bar;
				
				// アクションバーを設定。レイアウトカスタムオンリーに。
				requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
				bar = getSupportActionBar();
				bar.setDisplayShowHomeEnabled(false);
				bar.setDisplayShowTitleEnabled(false);
				bar.setDisplayShowCustomEnabled(true);
				bar.setCustomView(R.layout.header);
			}
			
			/** ドロワーを設定 */
			{
				MenuDrawer drawer;
				
				drawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
				drawer.setContentView(R.layout.main);
				drawer.setMenuView(R.layout.menu);
				// With no partner package installed, touch mode is none, which also makes
				// onMainMenu and the launch menu flag do nothing.
				drawer.setTouchMode(isActiveDrawer() ? MenuDrawer.TOUCH_MODE_BEZEL : MenuDrawer.TOUCH_MODE_NONE);
				
				_view_drawer = drawer;
			}
			
			_dialog_progress = new DialogProgress(this);
			_dialog_progress.setOnBreakListener(onBreak);
			
			_handler_open = new Handler(onOpen);
			
			NotifyBusy.register(this);
			NotifyWork.register(this);
			EventMain.register(this);
			
			manager.addOnBackStackChangedListener(this);
			
			_launch_data = MainLaunch.getData(getIntent());
			// Set to false rather than null, so the first onResume without launch data calls
			// openMenu(false) when the drawer is enabled; onNewIntent uses null to leave the
			// drawer alone.
			_launch_menu = false;
		}catch (Exception e) { UtilityLog.error(e); }
	}
	
	/**
	 * onDestroy method.
	 * 
	 */
	@Override
	protected void onDestroy() {
		try {
			FragmentManager manager = getSupportFragmentManager();
		
			NotifyBusy.unregister(this);
			NotifyWork.unregister(this);
			EventMain.unregister(this);
		
			manager.removeOnBackStackChangedListener(this);
			// A queued open would retry on the destroyed activity for as long as work is busy.
			_handler_open.removeMessages(0);
		}catch (Exception e) { UtilityLog.error(e); }
		
		super.onDestroy();
	}
	
	/**
	 * onStart method.
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();
		
		try {
			// メインを時間更新
			UtilityTime.update(this);
			// 画面を更新
			setSupportProgressBarIndeterminateVisibility(Busy.isBusy());
		}catch (Exception e) { UtilityLog.error(e); }
	}

	/**
	 * onStop method.
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		try {
			// ビューに通知
			setSupportProgressBarIndeterminateVisibility(false);
		}catch (Exception e) { UtilityLog.error(e); }
		
		super.onStop();
	}

	/**
	 * onResume method.
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// Launch data wins over the menu flag, and both are cleared afterwards, so only the
			// first resume after creation or a new intent acts on them.
			if (_launch_data != null) {
				// Even with zero delay the open goes through the handler, so the drawer and busy
				// checks still apply.
				open(_launch_data, 0);
			}
			else if (_launch_menu != null) {
				if (_view_drawer.getTouchMode() != MenuDrawer.TOUCH_MODE_NONE) {
					_view_drawer.openMenu(_launch_menu);
				}
			}

			_launch_data = null;
			_launch_menu = null;
		}catch (Exception e) { UtilityLog.error(e); }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			_launch_data = MainLaunch.getData(intent);
			// The extra becomes true when set, otherwise null, so a plain new intent leaves the
			// drawer as it is.
			_launch_menu = intent.getBooleanExtra(EXTRA.MENU, false) ? true : null;
		}catch (Exception e) { UtilityLog.error(e); }
	}
	
	/**
	 * onSaveInstanceState method.
	 * 
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// 状態は保存しない
	}

	/**
	 * オプションメニューの作成
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.action_main, menu);
		}catch (Exception e) { UtilityLog.error(e); }

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// The drawer is closed without animation when the configuration changes.
			if (_view_drawer.isMenuVisible() == true) {
				_view_drawer.closeMenu(false);
			}
		}catch (Exception e) { UtilityLog.error(e); }
	}

	/**
	 * @Override onBackPressedメソッドです。
	 * 
	 */
	@Override
	public void onBackPressed() {
		try {
			// Back closes the drawer first; only with the drawer hidden does it pop the fragment
			// back stack or leave the activity.
			if (_view_drawer.isMenuVisible() == true) {
				_view_drawer.closeMenu();
			}
			else {
				super.onBackPressed();
			}
		}catch (Exception e) { UtilityLog.error(e); }
	}

	/**
	 * テーマを付与して起動。失敗した場合はエラーを通知
	 * 
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			// A theme extra of 0 is added only when the intent has none, so a caller's own theme
			// extra is kept.
			setTheme(intent, SettingTheme.getValue());
			
			super.startActivityForResult(intent, requestCode);
		}catch (Exception e) {
			// A failed launch, e.g. no activity matching the intent, shows an error dialog instead
			// of propagating.
			DialogMsg.notify(this, R.string.main_err_1, DialogMsg.ICON.ERROR, null);
		}
	}
	
	@Override
	public void onBackStackChanged() {
		try {
			FragmentManager manager;
			
			manager = getSupportFragmentManager();
			
			// Reports the new depth, e.g. 0 after clear or an open with clear set pops every
			// entry.
			NotifyMain.stack(manager.getBackStackEntryCount());
		}catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onBusy(boolean busy) {
		try {
			setSupportProgressBarIndeterminateVisibility(busy);
		}catch (Exception e) { UtilityLog.error(e); }
	}
	
	@Override
	public void onWorkStart(WorkEvent event) {
		try {
			// Only DialogProgress.Event work shows the dialog; other work shows only the spinner
			// via Busy.
			if (event instanceof DialogProgress.Event) {
				_dialog_progress.show(null);
			}
		}catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onWorkEnd(WorkEvent event) {
		try {
			try {
				// The dialog completes only once WorkClient reports no work left, so overlapping
				// requests share one dialog.
				if (WorkClient.isBusy() == false) {
					_dialog_progress.complete();
				}
				
				// 認証が必要な場合は認証画面を起動
				if ((event instanceof WorkServer) && startAuth(this, (WorkServer)event)) {
					throw new App.SkipException();
				}
				
				if (event.isError()) {
					// エラーを通知
					DialogMsg.notify(this, event.getMessage(), DialogMsg.ICON.ERROR, null);
				}
			}catch (App.SkipException e) {
				;
			}
		}catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onMainMenu() {
		try {
			// The check stops the menu button from opening a drawer that touch mode has disabled.
			if (_view_drawer.getTouchMode() != MenuDrawer.TOUCH_MODE_NONE) {
				_view_drawer.toggleMenu();
			}
		}catch (App.SkipException e) { ; }
		catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onMainAbout() {
		try {
			DialogAbout dialog;
			
			dialog = new DialogAbout(this);
			dialog.show();
		}catch (Exception e) { UtilityLog.error(e); }
	}
	
	@Override
	public void onMainTheme() {
	}

	@Override
	public void onMainWatch() {
		try {
			try {
				// While anything is busy the request is dropped silently, not queued.
				if (Busy.isBusy()) {
					throw new App.SkipException();
				}
				
				
				{
					DialogWatch dialog;
					
					dialog = new DialogWatch(this);
					dialog.show();
				}
			}catch (App.SkipException e) { ; }
		}catch (Exception e) { UtilityLog.error(e); }
	}

	private final DialogInterface.OnClickListener onClear = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			clear();
		}
	};

	@Override
	public void onMainClear() {
		try {
			try {
				if (Busy.isBusy()) {
					throw new App.SkipException();
				}
				
				// The confirm button runs clear through onClear; cancelling does nothing.
				DialogMsg.confirm(this, R.string.main_msg_1, 0, onClear, null);
			}catch (App.SkipException e) { ; }
		}catch (Exception e) { UtilityLog.error(e); }
	}

	@Override
	public void onMainOpen(String uri, int type, boolean clear) {
		try {
			open(PacketOpen.build(uri, type, clear), 0);
		}catch (Exception e) {
			DialogMsg.notify(this, R.string.main_err_1, DialogMsg.ICON.ERROR, null);
		}
	}
	
	/**
	 * 履歴を消去し、一時データのクリアを依頼
	 * 
	 */
	private void clear() {
		try {
			try {
				// Busy is checked again because work may have started while the confirm dialog was
				// showing.
				if (Busy.isBusy()) {
					throw new App.SkipException();
				}
				
				{
					FragmentManager manager;
					
					manager = getSupportFragmentManager();
					// A null name with the inclusive flag pops every back-stack entry immediately,
					// returning to the start state before temporary data is cleared.
					manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				
				WorkClient.request(new WorkTempClear());
			}catch (App.SkipException e) { ; }
		}catch (Exception e) {
			DialogMsg.notify(this, R.string.main_err_1, DialogMsg.ICON.ERROR, null);
		}
	}
	
	/**
	 * 遅延して画面を開く
	 * 
	 */
	private void open(PacketOpen data, long delay) {
		try {
			Message message;
			
			/* ** 前回のものをキャンセルして今回のものを登録 ** */
			_handler_open.removeMessages(0);
			// Message code 0 carries the packet; removing pending code 0 messages first means two
			// quick requests open only the second.
			message = _handler_open.obtainMessage(0, data);
			
			// 次回で
			_handler_open.sendMessageDelayed(message, delay);
		}catch (Exception e) {
			DialogMsg.notify(this, R.string.main_err_1, DialogMsg.ICON.ERROR, null);
		}
	}
	
	/**
	 * 画面を開く
	 * 
	 */
	private void open(PacketOpen data) {
		try {
			try {
				// The handler has already checked Busy, but a request that still finds work
				// running is dropped without an error dialog.
				if (Busy.isBusy()) {
					// 今は処理できない
					throw new App.SkipException();
				}
				
				String uri = data.getUri();
				int type = data.getView();
				boolean clear = data.getClear();
			
				{
					FragmentManager manager;
					Fragment fragment;
				
					manager = getSupportFragmentManager();
					
					if (clear) {
						// 履歴クリアを依頼された場合はアプリ起動時状態へ
						manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					
					// Type 0 builds a list and 1 a page; any other value throws and ends in the
					// error dialog below.
					switch(type) {
					case 0:
						fragment = ListEntry.newInstance(uri);
						break;
					case 1:
						fragment = PageEntry.newInstance(uri);
						break;
					default:
						throw new RuntimeException();
					}
					
					{
						FragmentTransaction transaction;
					
						transaction = manager.beginTransaction();
						transaction.replace(R.id.content, fragment);
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						transaction.addToBackStack(null);
						// commitAllowingStateLoss lets a delayed open run after onStop, where a
						// plain commit can throw.
						transaction.commitAllowingStateLoss();
					}
	
					// Listeners hear of the open only after the transaction is committed.
					NotifyMain.open(uri, type);
				}
			}catch (App.SkipException e) { ; }
		}catch (Exception e) {
			DialogMsg.notify(this, R.string.main_err_1, DialogMsg.ICON.ERROR, null);
		}
	}
	
	private static final void setTheme(Context context, SettingTheme.VALUE theme) {
		int id = R.style.Main_Theme_Black;
		
		// Only BLACK is handled, and it keeps the default, so every value ends in the black theme.
		switch (theme) {
		case BLACK:
			id = R.style.Main_Theme_Black;
			break;
		}
		context.setTheme(id);
	}

	private static final void setTheme(Intent intent, SettingTheme.VALUE theme) {
		int id = 0;
		
		switch (theme) {
		case BLACK:
			id = 0;
			break;
		}
		
		if (intent.hasExtra("theme") == false) {
			intent.putExtra("theme", id);
		}
	}
	
	/**
	 * 認証が必要な場合は認証画面を起動
	 * 
	 * @return 起動した場合 true
	 */
	private static final boolean startAuth(Context context, WorkServer event) throws Exception {
		boolean started = false;
		try {
			// Each SkipException here makes the method return false; other exceptions reach
			// onWorkEnd's outer catch and are logged.
			if (event.isAuth() == false) {
				throw new App.SkipException();
			}
			
			{
				String server;
				String uri;
				
				server = event.getServer();
				uri = event.getUri();
				
				// The auth screen is started only when ProxyManager reports a started Auth proxy
				// for this event's server.
				if (ProxyManager.isStart(server, Proxy.Auth.class) == false) {
					throw new App.SkipException();
				}
				
				ProxyManager.startAuth(server, context, uri, event);
			}
			started = true;
		}catch (App.SkipException e) { ; }
		
		return started;
	}
	
	private static final boolean isActiveDrawer() {
		// The drawer is active when at least one package from ProxyPackage's list was installed at
		// startup.
		return (Package.getInstalled() > 0);
	}
}
