/*
 * The home screen builds three tab fragments, either web pages or native lists depending on a
 * stored config flag, and stacks them in one container so that switching tabs only changes which
 * one is visible. A fourth tab is added the first time a tab is clicked. The activity binds to
 * ShelfCheckService and forwards start and stop broadcasts to its binder. It also checks for a new
 * version at most about once an hour through StringSyncThread, whose reply reaches handleMessage,
 * which shows update dialogs and stores server flags in ConfigService. Lifecycle events are passed
 * to a single OnActivityListener.
 */
package com.solviro.reader.activity.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.common.WebFragment;
import com.solviro.reader.activity.home.free.LimitFreeFragment;
import com.solviro.reader.activity.home.mine.MineFragment;
import com.solviro.reader.activity.home.recommend.RecommendFragment;
import com.solviro.reader.activity.home.shelf.ShelfFragmentGrid;
import com.solviro.reader.activity.home.topAdvertise.TopAdvertiseFragment;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumServiceType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.service.ShelfCheckService;
import com.solviro.reader.util.APKDownloadManager;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ItemsView;
import com.solviro.reader.widget.TabView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Activity
 */
public class HomeActivity extends BaseFragmentActivity implements Handler.Callback,
		ItemsView.IItemsViewListener {
	private static final String TAG = "HomeActivity";

	/**
	 * Message codes for StringSyncThread results, matched on msg.what in handleMessage; within
	 * this class only WHAT_VERSION_NEW is requested.
	 */
	private static final int WHAT_VERSION_NEW = 1;
	private static final int WHAT_USER_INFO = 2;
	private static final int WHAT_AD_SHOW = 3;
	private static final int CHECK_REDAD_END_AD = 4;
	private static final int WHAT_TOP_ADVERTISE_SHOW = 5;
	private static final int WHAT_USE_WEB_TEMPATE = 6;

	private View rootView;
	private TopAdvertiseFragment topAdvertiseFragment;
	private RecommendFragment recommendFragment;
	private LimitFreeFragment limitFreeFragment;
	private MineFragment mineFragment;
	private ShelfFragmentGrid shelfFragmentGrid;

	private StringSyncThread versioncheck;

	private View toolBar;
	private TabView tabLayout;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long exitTime;
	private boolean hasSavedInstanceState;
	/**
	 * List index equals tab index: onCreate fills positions 0 to 2 (recommend, limit-free, shelf),
	 * and clickItem appends mineFragment as index 3 on its first call.
	 */
	private List<Fragment> list = new ArrayList<>();

	private APKDownloadManager apkDownloadManager;
	private String apkUrl;

	private WebFragment recommendF;
	private WebFragment rankF = new WebFragment();

	private ShelfCheckService shelfCheckService;

	/**
	 * Only one listener is held; a later setOnActivityListener call replaces the earlier one.
	 */
	private OnActivityListener onActivityListener;

	public void setOnActivityListener(OnActivityListener onActivityListener) {
		this.onActivityListener = onActivityListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_home);

		// Registered before the service is bound; until onServiceConnected sets checkBinder, the
		// receiver ignores every broadcast.
		registerReceiver(homeReceiver, new IntentFilter("intent_filter_service_check"));

		initStatusBarHeight();

		// Read once per creation; handleMessage may rewrite this flag, and the change only takes
		// effect the next time the activity is created.
		boolean useWebDate = ConfigService.getBooleanValue("config_user_web_date_template",false);

		if(useWebDate){
			useWebDate();
		}else{
			useNative();
		}

		rootView = findViewById(R.id.root);
		tabLayout = (TabView) findViewById(R.id.tab_layout);
		tabLayout.setListener(this);
		// Index 2 is shelfFragmentGrid in both the web and native layouts, so the extra opens the
		// shelf tab either way.
		boolean showShelf = getIntent().getBooleanExtra("showShelf", false);
		int currItem = 0;
		if (showShelf) {
			currItem = 2;
		}
		tabLayout.setTabSelected(currItem);

		initSyncThread();

		Intent bindIntent = new Intent(HomeActivity.this, ShelfCheckService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; checking begins in
		// onServiceConnected, not here.
		bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);

		checkLogin();
	}

	private void initStatusBarHeight() {

		// A cached height of 0 counts as not measured, and a new one is found by trying
		// reflection, then the visible frame, then a fixed 15dp; the result is saved so later
		// launches skip measuring.
		int height = ConfigService.getIntValue("config_status_bar_height");
		if (height == 0) {
			height = getStatusBarHeight_1();
			System.out.println("----->获得状态栏高度1=" + height);
			if (height == 0) {
				height = getStatusBarHeight_2();
				System.out.println("----->获得状态栏高度2=" + height);
				if (height == 0) {
					height = DensityUtil.dip2px(this, 15.0F);
				}
			}
			ReaderApplication.getInstance().setStatusBarHeight(height);
			ConfigService.saveValue("config_status_bar_height",height);
		} else {
			ReaderApplication.getInstance().setStatusBarHeight(height);
		}

	}

    /**
	 * 获取状态栏高度———方法1
	 * */
	public int getStatusBarHeight_1() {
		int statusBarHeight = 0;
		// Reads the status bar dimension id from the platform's internal R class by reflection;
		// any failure is caught and leaves 0, which sends the caller on to the next method.
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	/**
	 * 获取状态栏高度——方法2
	 * */
	public int getStatusBarHeight_2(){
		Rect rec = new Rect();
		Window win=this.getWindow();
		// The top edge of the visible display frame is taken as the status bar height; a 0 result
		// makes initStatusBarHeight fall back to 15dp.
		win.getDecorView().getWindowVisibleDisplayFrame(rec);
		return rec.top;
	}

	private void useNative() {
		// Reuses any fragment that already exists; the add order must match the tab indices that
		// clickItem and onKeyDown look up in list.
		if (recommendFragment == null) {
			recommendFragment = new RecommendFragment();

		}
		list.add(recommendFragment);

		//限免
		if (limitFreeFragment == null) {
			limitFreeFragment = new LimitFreeFragment();
		}
		list.add(limitFreeFragment);

		//书架
		if (shelfFragmentGrid == null) {
			shelfFragmentGrid = new ShelfFragmentGrid();
		}
		list.add(shelfFragmentGrid);

		// All three fragments are added in one transaction with only the first shown, so tab
		// switches only hide and show them and each keeps its state.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.layout_home_contaner, list.get(0), "recommendFragment").show(list.get(0));
		transaction.add(R.id.layout_home_contaner, list.get(1), "limitFreeFragment").hide(list.get(1));
		transaction.add(R.id.layout_home_contaner, list.get(2), "shelfFragmentGrid").hide(list.get(2));
		transaction.commitAllowingStateLoss();
	}

	private void useWebDate() {
		//推荐web
			recommendF = new WebFragment();
			// recommendF is kept in a field, while the limit-free WebFragment is reachable only
			// through list.
			recommendF.setUrl(SiteTypeUtil.getWebViewUrl_TUIJIAN());
		//限免web
		WebFragment limitFreeF = new WebFragment();
		limitFreeF.setUrl(SiteTypeUtil.getWebViewUrl_XIANMIAN());

		//书架
		shelfFragmentGrid = new ShelfFragmentGrid();
		list.add(recommendF);
		list.add(limitFreeF);
		list.add(shelfFragmentGrid);

		// Arguments are set before the transaction adds the fragments; the Android fragment API
		// rejects setArguments once a fragment is added and its state saved.
		for (int i = 0; i < list.size(); i++) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isHome",true);
			list.get(i).setArguments(bundle);
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.layout_home_contaner, list.get(0), "recommendFragment").show(list.get(0));
		transaction.add(R.id.layout_home_contaner, list.get(1), "limitFreeFragment").hide(list.get(1));
		transaction.add(R.id.layout_home_contaner, list.get(2), "shelfFragmentGrid").hide(list.get(2));
		transaction.commitAllowingStateLoss();
	}

	private void initSyncThread() {
		//版本检测
		long time = ConfigService.getLongValue("config_get_version_time_1");
		if (time == 0) {
			ConfigService.saveValue("config_get_version_time_1", System.currentTimeMillis());
		}
		if (ReaderApplication.getInstance().isNetworkConnected()) {
			if (time > 0 && (System.currentTimeMillis() > (time + 3600000L))) {
				versioncheck = new StringSyncThread(handler, "/version", WHAT_VERSION_NEW);
				versioncheck.execute();
			}
		}
	}

	/**
	 * 书籍状态检查的server
	 */
	private ShelfCheckService.CheckBinder checkBinder;
	/**
	 * onServiceDisconnected runs only when the service connection is lost unexpectedly, not on
	 * unbindService; checkBinder keeps its old reference afterwards.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.logi(TAG, "onServiceDisconnected");
			if (null != checkBinder) {
				checkBinder.stopCheck();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.logi(TAG, "onServiceConnected");
			checkBinder = (ShelfCheckService.CheckBinder) service;
			checkBinder.startCheck();
		}
	};
	private BroadcastReceiver homeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.logd(TAG, intent.toString());
			intent.getSerializableExtra("type");
			// The "type" extra is read as an EnumServiceType; START and RESTART both call
			// restartCheck, and any other value is ignored.
			EnumServiceType serviceType = (EnumServiceType) intent.getSerializableExtra("type");
			if (null == checkBinder) {
				LogUtil.logd(TAG, "后台service还没有绑定");
				return;
			}
			switch (serviceType) {
				case START:
					checkBinder.restartCheck();
					break;
				case STOP:
					checkBinder.stopCheck();
					break;
				case RESTART:
					checkBinder.restartCheck();
					break;
				default:
					break;
			}

		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		// onDestory is set before the thread is cancelled, so a result that is already queued is
		// dropped by handleMessage instead of opening dialogs on a finished activity.
		super.onDestroy();

		unregisterReceiver(homeReceiver);
		unbindService(connection);

		onDestory = true;
		cancelThread(versioncheck);

		if (onActivityListener != null) {
			onActivityListener.onActivityDestroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (onActivityListener != null) {
			onActivityListener.onActivityPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (onActivityListener != null) {
			onActivityListener.onActivityResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (onActivityListener != null) {
			onActivityListener.onActivityStop();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false after destruction lets the message go unhandled; msg.obj is always
		// treated as the JSON reply string of the request.
		if (onDestory) {
			return false;
		}
		String resultStr = (String) msg.obj;
		JSONObject json = JsonUtil.getJSONObject(resultStr);
		switch (msg.what) {
			case WHAT_VERSION_NEW:
				LogUtil.logd("WHAT_VERSION_NEW", resultStr);

				if (JsonUtil.getBoolean(json, "result")) {
					openUpdateDialog(json);
				}
				break;
			case WHAT_USER_INFO:
				JsonUtil.getString(json, "message");
				LogUtil.logd("WHAT_USER_INFO", resultStr);
				// Operator ids are joined with a trailing comma, e.g. ids 3 and 7 store "3,7,"; an
				// entry without a readable id is logged and skipped.
				if (JsonUtil.getBoolean(json, "result")) {
					StringBuilder offerStringBuilder = new StringBuilder();
					JSONArray offerWallArray = JsonUtil.getJSONArray(json, "operators");
					for (int i = 0; i < offerWallArray.length(); i++) {
						try {
							int offerId = offerWallArray.getJSONObject(i).getInt("id");
							offerStringBuilder.append(offerId);
							offerStringBuilder.append(",");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ConfigService.saveValue("offer", offerStringBuilder.toString());
				} else {
					String code = JsonUtil.getString(json, "code");
					// Only this exact code logs the user out and opens the login screen; any other
					// failure code is ignored.
					if ("ac-62".equals(code)) {
						ReaderApplication.getInstance().logout();
						startActivity(new Intent(this, UserLoginActivity.class));
					}
				}
				break;
			case WHAT_AD_SHOW:
				LogUtil.logd("WHAT_AD_SHOW", resultStr);
				// ad_exit is stored true only when result is true and message is exactly "true";
				// every other reply stores false.
				boolean result = JsonUtil.getBoolean(json, "result");
				if (result) {
					if (json.has("message")) {
						String message1 = JsonUtil.getString(json, "message");
						if (message1.equals("true")) {
							ConfigService.saveValue("ad_exit", true);
						} else {
							ConfigService.saveValue("ad_exit", false);
						}
					} else {
						ConfigService.saveValue("ad_exit", false);
					}
				} else {
					ConfigService.saveValue("ad_exit", false);
				}
				break;
			case CHECK_REDAD_END_AD:
				LogUtil.logd("CHECK_REDAD_END_AD", resultStr);
				boolean success = JsonUtil.getBoolean(json, "result");
				if (success) {
					// On success the raw message text is stored; on failure an empty string
					// replaces any earlier value.
					ConfigService.saveValue("ad_read_end", JsonUtil.getString(json, "message"));
				} else {
					ConfigService.saveValue("ad_read_end", "");
				}
				break;

			case WHAT_TOP_ADVERTISE_SHOW:
				LogUtil.logd("WHAT_TOP_ADVERTISE_SHOW", resultStr);
				boolean showTopAdvertise=JsonUtil.getBoolean(json,"result");
				if (showTopAdvertise && json.has("message")) {
					String show=JsonUtil.getString(json,"message");
					if (show.equals("true")){
					}
				}
				break;
			case WHAT_USE_WEB_TEMPATE:
				LogUtil.logd("WHAT_USE_WEB_TEMPATE", resultStr);
				// The stored template flag changes only when result is true and message is
				// present; otherwise the previous value is kept.
				boolean useNewTemplate=JsonUtil.getBoolean(json,"result");
				if (useNewTemplate) {
					if (json.has("message")) {
						String show=JsonUtil.getString(json,"message");
						if (show.equals("true")){
							ConfigService.saveValue("config_user_web_date_template", true);
						}else{
							ConfigService.saveValue("config_user_web_date_template", false);
						}
					}
				}
				break;

			default:
				break;
		}
		return true;
	}

	public void openUpdateDialog(JSONObject json) {
		// Runs only on a successful version reply; saving the time here restarts the one-hour wait
		// used by initSyncThread.
		long currentTimeMillis = System.currentTimeMillis();
		ConfigService.saveValue("config_get_version_time_1", currentTimeMillis);

		int count = ConfigService.getIntValue("config_update_remind_count_1");
		Long remindTime = ConfigService.getLongValue("config_update_time_1");
		int version = JsonUtil.getInt(json, "versionCode");
		int lowestVerison = JsonUtil.getInt(json, "lowestVersionCode");

		int cVersion = ReaderApplication.getVersionCode();
		apkUrl = JsonUtil.getString(json, "apkUrl");
		// The minimum-version test comes first, so a forced update ignores the reminder time and
		// leaves the backoff counters untouched.
		if (cVersion < lowestVerison) {//强制更新
			forceUpdateDialog("当前版本已不可用，请升级新版本。");
		} else if (cVersion < version) {
			// remindTime starts at 0, so the first optional update is always shown. The interval
			// in hours grows from 0 to 4, 8, 16, then stays at 24, because a count of 12 or more
			// is set to 24. Example: count 8 becomes 16, and the next reminder comes 16 hours
			// after now.
			if (currentTimeMillis > remindTime) {
				updateDialog(JsonUtil.getString(json, "message"));
				if (count <= 0) {
					count = 2;
				}
				if (count < 12) {//提醒间隔(小时)成倍递增
					count = count * 2;
				} else {
					count = 24;//最长24小时提示一次吧
				}
				ConfigService.saveValue("config_update_remind_count_1", count);
				ConfigService.saveValue("config_update_time_1", currentTimeMillis + count * 60 * 60 * 1000);
			}
		} else {
			//基准更新
			ConfigService.saveValue("config_update_remind_count_1", 0);
			ConfigService.saveValue("config_update_time_1", currentTimeMillis);
		}
	}

	/**
	 * 更新对话框提示用户更新
	 */
	private void updateDialog(String message) {
		// Semicolons, ASCII or full-width, become line breaks, e.g. "Fix A;Fix B" shows as two
		// lines "Fix A" and "Fix B".
		if (StringUtil.strIsNull(message)) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		message.replace(";", "；");
		if (StringUtil.strNotNull(message)) {
			message = message.replace(";", "；");
			String[] splitMessage = message.split("；");
			for (int i = 0; i < splitMessage.length; i++) {
				sb.append(splitMessage[i]);
				if (i < splitMessage.length - 1) {
					sb.append("\n");
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On Wi-Fi the download starts at once; on mobile data the user must confirm
				// first; with neither, tapping the button does nothing.
				if (ReaderApplication.getInstance().isWifiConnected()) {
					// 直接下载
					downloadAPK(apkUrl);
				} else if (ReaderApplication.getInstance().isMobileConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadAPK(apkUrl);
						}
					});
					builder.setNegativeButton(R.string.cancel, null);
					builder.setTitle("温馨提示");
					builder.setMessage("您正在使用移动网络，确定现在下载吗？");
					builder.show();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.setTitle(getString(R.string.find_new_version));
		builder.setMessage(sb.toString());
		builder.show();
	}

	/**
	 * 强制更新
	 */
	private void forceUpdateDialog(String message) {
		// Uses the same line splitting and network handling as updateDialog. Cancelling the
		// mobile-data confirmation or pressing "退出" kills the process, and setCancelable(false)
		// means only the buttons close the dialog.
		if (StringUtil.strIsNull(message)) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		message.replace(";", "；");
		if (StringUtil.strNotNull(message)) {
			message = message.replace(";", "；");
			String[] splitMessage = message.split("；");
			for (int i = 0; i < splitMessage.length; i++) {
				sb.append(splitMessage[i]);
				if (i < splitMessage.length - 1) {
					sb.append("\n");
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (ReaderApplication.getInstance().isWifiConnected()) {
					// 直接下载
					downloadAPK(apkUrl);
				} else if (ReaderApplication.getInstance().isMobileConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadAPK(apkUrl);
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
					builder.setTitle("温馨提示");
					builder.setMessage("您正在使用移动网络，确定现在下载吗？");
					builder.show();

				}
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						// Resetting the check time to 0 makes the next launch act as a first run:
						// initSyncThread stores the time again and skips the version check.
						ConfigService.saveValue("config_get_version_time_1", 0L);
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						android.os.Process.killProcess(android.os.Process.myPid());
						break;
					default:
						break;
				}
			}
		});
		builder.setTitle(getString(R.string.find_new_version));
		builder.setMessage(sb.toString());
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 下载并安装更新的最新版
	 */
	private void downloadAPK(String apkUrl) {
		// Only one download runs at a time; while the current manager reports isInTask, a toast is
		// shown instead of starting another, and otherwise the old manager is replaced.
		String destDir = ReaderApplication.getInstance().getUserSdCardPath();
		if (null != apkDownloadManager) {
			if (apkDownloadManager.isInTask) {
				Toast.makeText(ReaderApplication.getContext(), "下载任务正在后台进行中", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		apkDownloadManager = new APKDownloadManager(this, apkUrl, destDir);
		apkDownloadManager.download();
	}

	@Override
	public void clickItem(int index, View v) {
		tabLayout.setTabSelected(index);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (null == mineFragment) {
			mineFragment = new MineFragment();
			list.add(mineFragment);
			transaction.add(R.id.layout_home_contaner, mineFragment, "mineFragment").hide(mineFragment);
		}
		for (int i = 0; i < list.size(); i++) {
			if (index != i) {
				transaction.hide(list.get(i));
			}
		}
		transaction.show(list.get(index));
		transaction.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed. Back first goes to the current tab's fragment; only when its
		// onBack returns false does the two-press exit apply.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			int tabIndex = tabLayout.getTabSelected();
			Fragment fragment = list.get(tabIndex);
			if (fragment instanceof BaseNetListFragment) {
				BaseNetListFragment baseNetListFragment = (BaseNetListFragment) fragment;
				if (baseNetListFragment.onBack()) {
					return true;
				}
			} else if (fragment instanceof ShelfFragmentGrid) {
				ShelfFragmentGrid homeMineShelfFragment = (ShelfFragmentGrid) fragment;
				if (homeMineShelfFragment.onBack()) {
					return true;
				}
			}
			// 如果上面两个 fragment 的 onBack 返回 false 则进行以下操作
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(ReaderApplication.getContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean exit() {
		// Uses the same two-press timing as the back key, but it also ends the VM with System.exit
		// after finish; it always reports the event as handled.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(ReaderApplication.getContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
		return true;
	}

	@Override
	protected void cancelThread(StringSyncThread thread) {
		if (thread != null) {
			// cancel(true) asks the running thread to stop; a thread that was never created is
			// null and is skipped.
			thread.cancel(true);
		}
	}

	/**
	 * Shows the exit ad at most once per calendar day, and only when ad_exit is true. The stored
	 * day is rewritten on every call. Only the day of the month is compared, e.g. last day 5 and
	 * today 5 gives false, and today 6 gives true and stores 6.
	 */
	private boolean checkNeedShowQuitAD() {
		boolean show = false;
		LogUtil.logd(TAG, "" + ConfigService.getBooleanValue("ad_exit", false));
		if (ConfigService.getBooleanValue("ad_exit", false)) {
			Time t = new Time();
			t.setToNow();
			int date = t.monthDay;
			int lastDate = ConfigService.getIntValue("ad_exit_date", -1);
			LogUtil.logd(TAG, String.format("lastDate=%d, date=%d", lastDate, date));
			if (lastDate != -1) {
				if (lastDate == date) {
					ConfigService.saveValue("ad_exit_date", date);
					show = false;
				} else {
					ConfigService.saveValue("ad_exit_date", date);
					show = true;
				}
			} else {
				ConfigService.saveValue("ad_exit_date", date);
				show = true;
			}
		}
		return show;
	}

	/**
	 * Receives the activity's destroy, pause, resume and stop events, each called after the
	 * matching super call.
	 */
	public interface OnActivityListener {

		public void onActivityDestroy();

		public void onActivityPause();

		public void onActivityResume();

		public void onActivityStop();
	}

	@Override
	protected void onAppToBack() {
		LogUtil.logd(TAG, "onAppToBack");
		super.onAppToBack();
		// Checking pauses while the app is in the background and resumes on return, but only when
		// the service reports itself bound and the binder has arrived.
		if (ShelfCheckService.isBind && null != checkBinder) {
			checkBinder.stopCheck();
		}

	}

	@Override
	protected void onBackToApp() {
		LogUtil.logd(TAG, "onBackToApp");
		super.onBackToApp();
		if (ShelfCheckService.isBind && null != checkBinder) {
			checkBinder.restartCheck();
		}
		// Coming back to the foreground also asks the application to query the server for
		// messages.
		ReaderApplication.getInstance().checkServerMsg();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
