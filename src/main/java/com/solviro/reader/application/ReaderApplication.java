/*
 * Sets up process-wide services when the app process starts: a crash handler, session state
 * restored from ConfigService, a hashed device fingerprint, a connectivity receiver, a version
 * record, two image loaders, JPush and a server-message check. A static instance and context, set
 * early in onCreate, back the static helpers such as getVersionCode and getChannel. Outbound
 * messages are saved through LocalMsgService and posted to "/push" in batches of up to ten.
 * sendMaxId marks a batch in flight until handleMessage receives the reply. login and logout
 * rewrite the stored session, then broadcast "local_notify" and service-check intents so other
 * components reload or stop.
 */
package com.solviro.reader.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.solviro.reader.R;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMQTTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumServiceType;
import com.solviro.reader.dic.EnumThirdpartType;
import com.solviro.reader.model.domain.LocalMsg;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.model.service.LocalMsgService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.FileUtil;
import com.solviro.reader.util.ImageFileNameGenerator;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MD5;
import com.solviro.reader.util.OkHttp3Downloader;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the handler built in onCreate delivers the "/push" replies from
 * sendTask to handleMessage.
 */
public class ReaderApplication extends Application implements Handler.Callback {
	private static final String TAG = "ReaderApplication";
	/**
	 * Assigned in onCreate, so it is null for any caller that runs before the application is
	 * created.
	 */
	private static Context context;
	// 用户信息信息
	private String cookiesStr;
	/**
	 * MD5 of the device identifiers, computed in setDeviceInfo and sent as the "inf" cookie by
	 * getHttpCookies.
	 */
	protected String info;
	protected String deviceId;
	private int userId;
	private boolean visitor;// 游客登录标示
	// 来自第三方 之前的user身份
	private String bdId;// 百度用户id
	private String bcId;// 百度用户渠道
	private Handler handler;
	/**
	 * Id of the last message in the batch now being sent, or 0 when no batch is in flight;
	 * sendTask refuses to start while it is nonzero.
	 */
	private int sendMaxId;

	private String dd_formCookie;
	private String dd_formCJson;

	public String getDd_formCookie() {
		return dd_formCookie;
	}

	public void setDd_formCookie(String dd_formCookie) {
		this.dd_formCookie = dd_formCookie;
	}

	public String getDd_formCJson() {
		return dd_formCJson;
	}

	public void setDd_formCJson(String dd_formCJson) {
		this.dd_formCJson = dd_formCJson;
	}

	/**
	 * The order matters: instance must be set before updateVersion and checkServerMsg, because
	 * both reach getInstance() further down.
	 */
	public void onCreate() {
		super.onCreate();
		// UncaughtExceptionHandler
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		initOfferWallManager();
		context = getApplicationContext();
		// getVersionCode, called from updateVersion, goes through getPackageInfo, which
		// dereferences getInstance(); that would fail if this assignment came later.
		instance = this;
		// Created on the main thread, so it runs on the main looper and routes messages to
		// handleMessage in this class.
		handler = new Handler(this);
		sendMaxId = 0;

		sharedPreference = getSharedPreferences("config", MODE_PRIVATE);

		setCookiesStr(ConfigService.getStringValue("cookie"));
		setUserId(ConfigService.getIntValue("userId"));
		setDeviceId(ConfigService.getStringValue("deviceId"));
		setBdId(ConfigService.getStringValue("bd-userId", ""));
		setBcId(ConfigService.getStringValue("bd-channelId", ""));
		setVisitor(ConfigService.getBooleanValue("visiterLogin"));
		setDeviceInfo();

		// From here on, every connectivity change reaches networdNotice for the life of the
		// process.
		registerReceiver(networdNotice, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		statusBarHeight = ConfigService.getIntValue("config_status_bar_height");
		updateVersion();
		doUpdateTask();
		initImageLoader(this);
		initPicasso();
		initJPush();
		getInstance().checkServerMsg();
		LogUtil.setDebug(true);
	}

	public static Context getContext() {
		return context;
	}

	public EnumThirdpartType getFromType() {
		// The stored int is narrowed to a byte, so values outside -128..127 wrap: 300 becomes 44
		// before the enum lookup.
		int from = ConfigService.getIntValue("fromType");
		return EnumThirdpartType.getEnum((byte) from);
	}

	public boolean isBindedMobile() {
		return ConfigService.getBooleanValue("phoneNum", false);
	}

	private void initJPush() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(getApplicationContext());
	}

	public boolean isVisitor() {
		return visitor;
	}

	public void setVisitor(boolean visitor) {
		this.visitor = visitor;
	}

	/**
	 * BaseDiskCache的另一种实现
	 * 
	 * @param context
	 */
	private void initImageLoader(Context context) {
		String path = getImageLoaderCacheDirName();
		File file = StorageUtils.getOwnCacheDirectory(this, path);
		// RGB_565 stores 2 bytes per pixel, against 4 for ARGB_8888, which halves bitmap memory.
		// The default cover is shown both for an empty URI and for a failed load.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.default_cover) // resource
																									// or
																									// drawable
				.showImageOnFail(R.drawable.default_cover)
				.build();
		// Universal Image Loader declares BaseDiskCache abstract, so an empty anonymous subclass
		// is needed to create it over the chosen directory.
		BaseDiskCache diskCache = new BaseDiskCache(file) {
		};
		// Memory cache is 10 MiB (10,485,760 bytes) of weak references. Disk cache is 50 MiB,
		// capped at 1000 files named by ImageFileNameGenerator. Four loader threads run, and only
		// one decoded size per URI is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(4) // 线程池内加载的数量
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(10 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024).diskCache(diskCache)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new ImageFileNameGenerator())
				.diskCacheFileCount(1000).defaultDisplayImageOptions(defaultOptions)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Relative name under CONFIG_FOLDER, as StorageUtils.getOwnCacheDirectory expects;
	 * getImageLoaderCacheDir gives the absolute form.
	 */
	public String getImageLoaderCacheDirName() {
		return Constants.CONFIG_FOLDER + File.separator + "imageloader_cache";
	}

	public String getImageLoaderCacheDir() {
		return getUserSdCardPath() + File.separator + "imageloader_cache";
	}

	/**
	 * 初始化Picasso
	 */
	public void initPicasso() {
		// With external storage mounted, Picasso downloads through OkHttp with 30-second timeouts
		// and a 50 MiB HTTP cache under getPicassoCacheDir. Otherwise Picasso uses its default
		// downloader. Picasso accepts setSingletonInstance only before its singleton exists, so
		// this must run once, before any other Picasso use.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			File cacheDir = new File(getPicassoCacheDir());
			OkHttpClient okHttpClientPicasso = new OkHttpClient.Builder()
					.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
					.readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
					.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
					.cache(new Cache(cacheDir, 50 * 1024 * 1024)) // 50M
					.build();
			Picasso picasso = new Picasso.Builder(this).downloader(new OkHttp3Downloader(okHttpClientPicasso))
					.build();
			Picasso.setSingletonInstance(picasso);
		} else {
			Picasso picasso = new Picasso.Builder(this).build();
			Picasso.setSingletonInstance(picasso);
		}
	}

	public String getPicassoCacheDir() {
		return getUserSdCardPath() + File.separator + "picasso_cache";
	}

	public String getPicassoCacheDirName() {
		return Constants.CONFIG_FOLDER + File.separator + "picasso_cache";
	}

	/**
	 * 升级执行任务
	 */
	private void doUpdateTask() {
		int v = ConfigService.getIntValue("v", -1);
		if (v == 14) {

		}
	}

	/**
	 * 版本升级时应用的当前版本
	 */
	private void updateVersion() {
		// "v" holds the last recorded version code, and -1 means none was stored. On first launch
		// the current code is saved and all books are deleted. On an upgrade, for example stored
		// 13 and current 14, only 14 is saved. An equal or higher stored value changes nothing.
		int v = ConfigService.getIntValue("v", -1);
		int currentV = ReaderApplication.getVersionCode();
		if (v == -1) {
			// 第一次启动
			ConfigService.saveValue("v", currentV);
			ChapterService.delBookAll();
			LogUtil.logd("updateVersion", "delBookAll");
		} else if (v < currentV) {
			LogUtil.logd("updateVersion", "saveVersion");
			ConfigService.saveValue("v", currentV);
		} else {
			LogUtil.logd("updateVersion", "not");
		}
	}

	public String getHttpCookies() {
		// With info "abc" and cookiesStr "sid=1" this yields "inf=abc;sid=1;". A null field is
		// rendered as the text null.
		return "inf=" + info + ";" + cookiesStr + ";";
	}

	/**
	 * Joins IMEI, Wi-Fi MAC and Android ID, then hashes the result, so a change in any one of them
	 * changes the "inf" cookie.
	 */
	private void setDeviceInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = tm.getDeviceId();
		WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

		String m_szWLANMAC = wm.getConnectionInfo().getMacAddress(); // 获取wifi网卡的mac地址，注意，有些设备没有打开wifi就无法获取,需作修改

		String m_szAndroidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); // 获取设备的Android
																												// ID
		info = MD5.MD5(szImei + m_szWLANMAC + m_szAndroidID);
	}

	public String getDeviceInfo() {
		return info;
	}

	public void onLowMemory() {
		super.onLowMemory();
		LogUtil.logd("ReaderApplication", "onLowMemory");
	}

	public void onTerminate() {
		super.onTerminate();
		LogUtil.logd("ReaderApplication", "onTerminate");
	}

	private static ReaderApplication instance;

	public static ReaderApplication getInstance() {
		return instance;
	}

	public String getCookiesStr() {
		return cookiesStr;
	}

	public void setCookiesStr(String cookiesStr) {
		this.cookiesStr = cookiesStr;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks only the active network; getActiveNetworkInfo returns null when there is none,
		// which counts as disconnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	/**
	 * Returns "wifi", the mobile subtype name, or "" when there is no active network or it is of
	 * another type.
	 */
	public String getSubtype() {
		String connectType = "";
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				connectType = "wifi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				connectType = info.getSubtypeName(); // 网络类型
			}
		}
		return connectType;
	}

	public boolean isMobileConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Checks the mobile network specifically, whether or not it is the active one; false when
		// the device reports no such network.
		NetworkInfo mMobileNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mMobileNetworkInfo != null) {
			return mMobileNetworkInfo.isConnected();
		}
		return false;
	}

	public boolean isWifiConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWiFiNetworkInfo != null) {
			return mWiFiNetworkInfo.isConnected();
		}
		return false;
	}

	/**
	 * Acts only when a connection exists after the change. It retries the message queue after 10
	 * seconds, then asks the check service to restart and chapter pre-download to run, each after
	 * 500 ms.
	 */
	private BroadcastReceiver networdNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isNetworkConnected()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendTask();
					}
				}, 10 * 1000);
				sendRestartCheckTaskBroadCast(EnumServiceType.RESTART, 500);
				sendPreDownloadChapterBroadCast(500);
			}
		}
	};

	public static boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Falls back to the internal cache directory when storage is not mounted or the external cache
	 * directory is null.
	 */
	public String getCachePath() {
		if (isSdcardExisting()) {
			File file = this.getExternalCacheDir();
			if (file != null) {
				return file.getAbsolutePath();
			}
		}
		return getCacheDir().getAbsolutePath();
	}

	public String getUserSdCardPath() {
		return getBasePath();
	}

	/**
	 * CONFIG_FOLDER is appended to the external storage root with no separator added here. Without
	 * mounted storage, the app's internal files directory is used.
	 */
	public String getBasePath() {
		if (isSdcardExisting()) {
			File file = Environment.getExternalStorageDirectory();
			if (file != null) {
				return file.getAbsoluteFile() + Constants.CONFIG_FOLDER;
			} else {
				return getFilesDir().getAbsolutePath();
			}
		} else {
			return getFilesDir().getAbsolutePath();
		}
	}

	public File getBaseFile() {
		return new File(getBasePath());
	}

	public int getDisplayWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getDisplayHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	protected SharedPreferences sharedPreference;

	public SharedPreferences getSharedPreference() {
		return sharedPreference;
	}

	public void logout() {
		logout(false);
	}

	/**
	 * Clears the stored and in-memory session; userId 0 makes userIsLogin false. The check service
	 * is told to STOP with no delay before local books are deleted, and the shelf is then notified
	 * of the logout.
	 */
	public void logout(boolean keepBookMark) {
		ConfigService.remove("userName", "userIcon", "userId",
				"visiterLogin", "phoneNum", "fromType");
		cookiesStr = "";
		deviceId = "";
		ConfigService.saveValue("cookie", cookiesStr);
		ConfigService.saveValue("deviceId", deviceId);
		userId = 0;
		sendRestartCheckTaskBroadCast(EnumServiceType.STOP);
		BookService.delBookAll(keepBookMark);// 删除本地图书

		Intent intent = new Intent("local_notify");
		intent.putExtra("type", EnumLocalTType.SHELF_LOGOUT.getValue());
		sendBroadcast(intent);
	}

	/**
	 * The book directory is recreated before saving user info. Visitors reload the shelf from the
	 * database, other users from the network. new Handler() binds to the calling thread's looper,
	 * so login must be called on a thread that has one, such as the main thread. The service
	 * restart runs 300 ms later.
	 */
	public void login(JSONObject json) {
		String homePath = ChapterService.getBookBasePath();
		FileUtil.deleteFile(homePath);
		FileUtil.mkdirs(homePath);
		saveLoginUserInfoToDB(json);

		if(!isVisitor()){
			Intent intent = new Intent("local_notify");
			intent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_NET.getValue());
			sendBroadcast(intent);
		}else{
			Intent intent = new Intent("local_notify");
			intent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
			sendBroadcast(intent);
		}
			
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getInstance().sendRestartCheckTaskBroadCast(EnumServiceType.RESTART);

			}
		}, 300);

	}

	/**
	 * The cookie saved is whatever getCookiesStr holds at this moment, so the caller must set it
	 * before calling login.
	 */
	private void saveLoginUserInfoToDB(JSONObject json) {
		String name = JsonUtil.getString(json, "name");
		JsonUtil.getString(json, "money");
		String icon = JsonUtil.getString(json, "icon");
		int from = JsonUtil.getInt(json, "from");
		int userId = JsonUtil.getInt(json, "userId");
		boolean bindMobile = JsonUtil.getBoolean(json, "mobile");
		String homePath = ChapterService.getBookBasePath();
		FileUtil.deleteFile(homePath);
		FileUtil.mkdirs(homePath);

		String cookiesStr = getInstance().getCookiesStr();
		ConfigService.saveValue("cookie", cookiesStr);
		ConfigService.saveValue("userName", name);
		ConfigService.saveValue("userIcon", icon);
		ConfigService.saveValue("userId", userId);
		ConfigService.saveValue("fromType", from);
		ConfigService.saveValue("phoneNum", bindMobile);
		// Updating the field as well as the config makes userIsLogin true at once.
		this.userId = userId;
		System.out.println("--->登陆成功 userId=" + userId);
	}

	protected int statusBarHeight;

	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

	public int getMyUserId() {
		return userId;
	}

	public boolean userIsLogin() {
		// A user id of 0 means nobody is logged in; logout resets it to that value.
		return getMyUserId() != 0;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	private void initOfferWallManager() {
		getResources().getInteger(R.integer.site_type);
	}

	public void checkServerMsg() {
		LogUtil.logd("ReaderApplication", String.format("checkServerMsg"));
		ServerMessageManager.getMessageManager(this).getMessage();
	}

	public String getDeviceKey() {
		// Falls back to the stored value when StringUtil.strNotNull rejects the in-memory field.
		return StringUtil.strNotNull(deviceId) ? deviceId : ConfigService.getStringValue("deviceId");
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void addTask(EnumMQTTType type, int objectId) {
		addTask(type, objectId, "");
	}

	/**
	 * @param type
	 * @param objectId
	 * @param str
	 *            已序列化对象
	 */
	public void addTask(EnumMQTTType type, int objectId, String str) {
		// The message is persisted first. If it cannot be sent now, because a batch is in flight
		// or the device is offline, it waits for a later sendTask trigger.
		LocalMsgService.add(type, objectId, str);
		sendTask();
	}

	/**
	 * Maximum number of stored messages sent in one "/push" request.
	 */
	private static final int PER_SEND_COUNT = 10;

	/**
	 * Synchronized with the sendMaxId guard so that at most one batch is outstanding. For a batch
	 * whose last message has id 14, sendMaxId becomes 14 until the reply arrives.
	 */
	public synchronized void sendTask() {
		if (sendMaxId > 0) {
			return;
		}

		if (!isNetworkConnected()) {
			return;
		}

		List<LocalMsg> list = LocalMsgService.list(PER_SEND_COUNT);
		if (list == null || list.size() <= 0) {// 无执行任务
			return;
		}

		String str = getStr(list);
		LogUtil.logd(TAG, "push=" + str);
		LocalMsg maxMsg = list.get(list.size() - 1);
		sendMaxId = maxMsg.getId();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("data", str);
		// The handler is passed in so the result can come back to handleMessage on the main
		// looper.
		StringSyncThread syncThread = new StringSyncThread(handler, "/push", map);
		syncThread.execute(EnumMethodType.POST);
	}

	/**
	 * Each LocalMsg map becomes one JSON object in an array; a null or empty list gives "[]".
	 */
	private String getStr(List<LocalMsg> list) {
		JSONArray jsonAry = new JSONArray();
		if (list != null && list.size() > 0) {
			for (LocalMsg localMsg : list) {
				jsonAry.put(new JSONObject(localMsg.getMap()));
			}
		}
		return jsonAry.toString();
	}

	/**
	 * Only the exact string "true" counts as success. The sent range is then removed through
	 * delGEMsgId and the next batch starts, so a long queue drains ten at a time. Any other reply,
	 * null included, only clears the in-flight marker and leaves the messages stored for the next
	 * trigger.
	 */
	public boolean handleMessage(Message msg) {
		if ("true".equals(msg.obj)) {
			// 成功
			LocalMsgService.delGEMsgId(sendMaxId);
			sendMaxId = 0;
			sendTask();
		} else {
			// 失败
			sendMaxId = 0;
		}
		// Returning false lets the Handler continue its own handleMessage after this callback.
		return false;
	}

	public String getBdId() {
		return bdId;
	}

	public void setBdId(String bdId) {
		this.bdId = bdId;
	}

	public String getBcId() {
		return bcId;
	}

	public void setBcId(String bcId) {
		this.bcId = bcId;
	}

	/**
	 * Treats the app as in front when the top task's activity class name starts with this package
	 * name.
	 */
	public boolean isRunningForeground() {
		String packageName = getPackageName();
		String topActivityClassName = getTopActivityName(this);
		if (packageName != null && topActivityClassName != null
				&& topActivityClassName.startsWith(packageName)) {
			return true;
		} else {
			return false;
		}
	}

	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
		}
		return topActivityClassName;
	}

	public boolean showImage() {
		// False only when a non-Wi-Fi connection is active and the user has turned
		// config_show_image off; offline or on Wi-Fi it is always true.
		return (!isNetworkConnected()) || isWifiConnected() || ConfigService.getBooleanValue("config_show_image", true);
	}

	public String getHandSetInfo() {
		// Produces one line such as "model:X,release:Y,versionName:...,size:1080x1920" built from
		// the helpers below.
		return "model:" + Build.MODEL + ",release:" + Build.VERSION.RELEASE
				+ ",versionName:" + getVersionName() + ",versionCode:" + getVersionCode() + ",channel:" + getChannel()
				+ ",connectType:" + getSubtype() + ",size:" + getDisplayWidth() + "x" + getDisplayHeight();
	}

	public void sendRestartCheckTaskBroadCast(EnumServiceType type) {
		sendRestartCheckTaskBroadCast(type, 0);
	}

	/**
	 * Posts to the main looper, so it can be called from any thread. The enum travels as a
	 * Serializable extra on the "intent_filter_service_check" broadcast.
	 */
	public void sendRestartCheckTaskBroadCast(final EnumServiceType type, int millis) {
		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setAction("intent_filter_service_check");
				intent.putExtra("type", type);
				sendBroadcast(intent);
			}
		}, millis);

	}

	/**
	 * Same delayed main-looper posting, with no extras, on the "intent_filter_pre_download"
	 * action.
	 */
	public void sendPreDownloadChapterBroadCast(int millis) {
		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setAction("intent_filter_pre_download");
				sendBroadcast(intent);
			}
		}, millis);

	}

	public static int getVersionCode() {
		PackageInfo packageInfo = ReaderApplication.getPackageInfo();
		// 0 when the package info cannot be read; getVersionName returns "" in the same case.
		return packageInfo == null ? 0 : packageInfo.versionCode;
	}

	public static String getVersionName() {
		PackageInfo packageInfo = ReaderApplication.getPackageInfo();
		return packageInfo == null ? "" : packageInfo.versionName;
	}

	public static PackageInfo getPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			// Depends on instance being set in onCreate before the first call.
			Context ctx = ReaderApplication.getInstance().getApplicationContext();
			PackageManager packageManager = ctx.getPackageManager();
			packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		return packageInfo;
	}

	public static String getChannel() {
		String channelInfo = "";
		Context context = ReaderApplication.getInstance().getApplicationContext();
		try {
			// Reads the channel from the manifest meta-data, and returns "" if the package lookup
			// fails.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			channelInfo = bundle.getString("BaiduMobAd_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelInfo;
	}

}
