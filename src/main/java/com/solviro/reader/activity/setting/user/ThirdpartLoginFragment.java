/*
 * Offers several sign-in routes (Weibo, Baidu, QQ, WeChat, a web login result and visitor mode)
 * and funnels each into a LoginSyncThread request to the app's server. SDK callbacks obtain a
 * token or code, and loginOnThirdpart posts it with an EnumThirdpartType. WeChat codes arrive
 * through a broadcast receiver registered in onCreate and unregistered in onDestroy. All replies
 * and all show/hide progress requests pass through handleMessage on the shared handler, which
 * drops them once the dialog has been cancelled. A successful reply stores the login (visitor or
 * normal), saves any returned device id and finishes the host activity with the money value as
 * result data.
 */
package com.solviro.reader.activity.setting.user;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.api.AccessTokenManager;
import com.baidu.api.AsyncBaiduRunner;
import com.baidu.api.Baidu;
import com.baidu.api.BaiduDialog;
import com.baidu.api.BaiduDialogError;
import com.baidu.api.BaiduException;
import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.LoginSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumThirdpartType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.WeiXinUtil;
import com.solviro.reader.util.WeiboUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方登录
 */
public class ThirdpartLoginFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnCancelListener {

	/**
	 * What values for progress control; handleMessage treats any other what as a login reply
	 * carrying a JSON string.
	 */
	private static final int WHAT_SHOW_PROGRESS = 10;
	private static final int WHAT_HIDE_PROGRESS = 11;
	
	/**
	 * Set when the progress dialog is cancelled; while it is true, handleMessage ignores every
	 * message. The Weibo, Baidu, QQ, visitor and login paths reset it to false before starting.
	 */
	private boolean cancel;
	/**
	 * Used as both the request code and the expected result code for the web login screen in
	 * onActivityResult.
	 */
	public static final int WEB_LOGIN = 1000;
	
	/**
	 * Holds third-party token logins separately from the base-class syncThread.
	 */
	protected LoginSyncThread thirdThread;

	private Tencent tencent;
    private Baidu baidu;

    /**
     * Static Weibo settings filled in by initWeiboParam during onCreate and read when the Weibo
     * button is pressed.
     */
    public static String APP_KEY = "";
    public static String APP_SECRET = "";
    public static String REDIRECT_URL = "";
    public static String SCOPE = "";
    private static String OAUTH2_ACCESS_TOKEN_URL = "";

    private WeiXinUtil weiXinUtil;

    /**
     * Chooses between setVisitorLogin and setNormLogin when a successful reply arrives; cleared on
     * every click and set only by visitorLogin.
     */
    private boolean visitorLoginFlag;

    /**
     * Replaced each time WHAT_SHOW_PROGRESS is handled, and dismissed at the start of every
     * handled message.
     */
    private ProgressDialog pd;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_thirdpart_login, container, false);
		
		view.findViewById(R.id.tvWeibo).setOnClickListener(this);
		view.findViewById(R.id.tvQq).setOnClickListener(this);
		view.findViewById(R.id.tvBd).setOnClickListener(this);
		view.findViewById(R.id.tvWx).setOnClickListener(this);
		view.findViewById(R.id.tvVT).setOnClickListener(this);

		return view;
	}

    private void initWeiboParam() {
        APP_KEY = WeiboUtil.getAppKey();
        APP_SECRET = WeiboUtil.getAppSecret();
        REDIRECT_URL = WeiboUtil.getRedirectUrl();
        // The other values come from WeiboUtil, so they are available only after onCreate has run.
        SCOPE = "get_user_info";
        OAUTH2_ACCESS_TOKEN_URL = "https://open.weibo.cn/oauth2/access_token";
    }

    /** 
     * 将View转换成Bitmap 
     */  
  public static Bitmap convertViewToBitmap(View view) {  
  
        // Unspecified measure specs let the view take its preferred size, which becomes its layout
        // bounds at the origin, so the returned drawing cache matches the view's natural size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(  
                0, View.MeasureSpec.UNSPECIFIED));  
        // 进行测量  
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
        // 布局这个View到它本该存在的地方  
        view.buildDrawingCache();  
        // 构建Cache缓存  
        return view.getDrawingCache();  
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String appid = getString(R.string.tencent_appid);
		// Created once and reused for every QQ click, so the session check sees an existing login.
		tencent = Tencent.createInstance(appid, getActivity().getApplicationContext());

        initWeiboParam();
        weiXinUtil = new WeiXinUtil(getActivity());
        weiXinUtil.regToWx();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SiteTypeUtil.getWxLoginIntentFilterAction());
        // Registered against the activity, so onDestroy unregisters it from the same activity.
        getActivity().registerReceiver(weixinReceiver, intentFilter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a web login that returned WEB_LOGIN as its result is processed; its "key" extra is
		// passed to LoginSyncThread for a GET.
		if (WEB_LOGIN == requestCode && resultCode == WEB_LOGIN) {
			showLoading();
			String key = data.getStringExtra("key");
			System.out.println("--->key="+key);
			syncThread = new LoginSyncThread(handler, key);
			syncThread.execute(EnumMethodType.GET);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every click starts as a non-visitor login, and only visitorLogin sets the flag back to
		// true.
		visitorLoginFlag = false;
		// No login route starts without a network connection; isAdded guards the toast in case the
		// fragment is detached.
		if (isNetworkConnected() == false) {
			if (isAdded()) {
				Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// 新浪登陆
		if (v.getId() == R.id.tvWeibo) {
			cancel = false;
			// On success, MyWeiboAuthListener receives the authorization code in its values
			// bundle.
			new SsoHandler(getActivity(), new AuthInfo(getActivity(), APP_KEY, REDIRECT_URL, SCOPE)).authorize(new MyWeiboAuthListener());
		} 
		
		else if (v.getId() == R.id.tvBd) {
			cancel = false;
			baidu = new Baidu("YOUR_BAIDU_API_KEY", getActivity().getApplicationContext());
			baidu.init(getActivity().getApplicationContext());
			baidu.authorize(getActivity(), true, true, new MyBaiduDialogListener());
		} 
		
		// QQ登录
		else if (v.getId() == R.id.tvQq) {
			cancel = false;
			// With a valid session, a click logs out instead of logging in, so the next click
			// starts a fresh login.
			if (tencent.isSessionValid() == false) {
				tencent.login(getActivity(), "all", new MyUiListener());
			} else {
				tencent.logout(getActivity());
			}
		}
		
		// 微信
		else if (v.getId() == R.id.tvWx) {
			// WeChat login continues asynchronously through weixinReceiver once the auth code is
			// broadcast back.
			if (weiXinUtil.isWXAppInstalledAndSupported()) {
				weiXinUtil.sendAuth();
			} else {
                if (isAdded()) {
				    Toast.makeText(getActivity(), getString(R.string.wx_not_installed), Toast.LENGTH_SHORT).show();
                }
			}
		}
		
		// 游客登录
		else if (v.getId() == R.id.tvVT) {
			visitorLogin();
		}
	}

    public class MyWeiboAuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            showLoading();
            String authCode = values.getString("code");

            fetchTokenAsync(authCode, APP_SECRET);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            showErrorLogin(getString(R.string.login_failed));
        }

        @Override
        public void onCancel() {
            showToast(getString(R.string.login_canceled));
        }

        public void fetchTokenAsync(String authCode, String appSecret) {
            WeiboParameters requestParams = new WeiboParameters(APP_KEY);
            requestParams.put("client_id", APP_KEY);
            requestParams.put("client_secret", appSecret);
            requestParams.put("grant_type", "authorization_code");
            requestParams.put("code", authCode);
            requestParams.put("redirect_uri", REDIRECT_URL);
        }
    }
	
	
	@Override
	public boolean handleMessage(Message msg) {
		if (onDestory) {
			return false;
		}
        // Any existing dialog is dismissed first, so a show request replaces it and every reply or
        // hide request closes it.
        if (pd != 	 null) {
            pd.dismiss();
        }
		if (cancel) {
			return false;
		} else if (msg.what == WHAT_SHOW_PROGRESS) {
			// Passes this fragment as the cancel listener, so a cancel sets the cancel flag and
			// stops syncThread.
			pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.login_waiting), true, true, this);
			pd.setCancelable(false);
			return false;
		} else if (msg.what == WHAT_HIDE_PROGRESS) {
			return false;
		}
		String jsonStr = (String) msg.obj;
		// A null obj means no response body arrived, which is reported with a server-failure
		// toast.
		if (jsonStr == null) {
			if (isAdded()) {
                Toast.makeText(getActivity(), R.string.network_server_fail, Toast.LENGTH_SHORT).show();
            }
			return false;
		}
		JSONObject json = JsonUtil.getJSONObject(jsonStr);
		String message = JsonUtil.getString(json, "message");
		int money = JsonUtil.getInt(json, "money");
		String dd = JsonUtil.getString(json, "dd");
		// When the server returns a device id, it is trimmed, kept in the application and
		// persisted as "deviceId".
		if (StringUtil.strNotNull(dd)) {
			System.out.println("---->第三方登录得到 dd="+dd);
			ReaderApplication.getInstance().setDeviceId(dd.trim());
			ConfigService.saveValue("deviceId", dd.trim());
		}
		// On success the kind of login stored follows visitorLoginFlag, and the reply's money
		// value is passed on to finishMe.
		if (JsonUtil.getBoolean(json, "result")) {
			if (visitorLoginFlag) {
				setVisitorLogin(json);
			} else {
				setNormLogin(json);
			}
			finishMe(money);
		} else {
			showErrorLogin(message);
		}
		return true;
	}

	private void showErrorLogin(String message) {
        // A blank server message falls back to the generic login-failed text; the hide request
        // then closes the dialog via handleMessage.
        showToast(StringUtil.strIsNull(message) ? getString(R.string.login_failed) : message);
        hideLoading();
	}


	public void login(String userName, String pass) {
		cancel = false;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("email", userName);
		map.put("password", pass);
		// Posts the email and password to the encode login endpoint; the email is saved to
		// ConfigService right away, before the reply arrives.
		syncThread = new LoginSyncThread(handler, "/accounts/login/encode", map);
		syncThread.execute(EnumMethodType.POST);
		ConfigService.saveValue("email", userName);
	}

	private void finishMe(int money) {
		//关闭键盘
		final View v = getActivity().getWindow().peekDecorView();
	    if (v != null) {
	      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    }
		Intent it = new Intent();
		it.putExtra("money", money);
		// Result code 1 carries the money value and echoes the dType extra the activity was
		// started with, or 0 if that extra is absent.
		it.putExtra("dType", getActivity().getIntent().getIntExtra("dType", 0));
		getActivity().setResult(1, it);
		getActivity().finish();
	}

	/**
	 * 该类是用于接收从第三方返回信息的接口
	 */
	public class MyUiListener implements IUiListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			showLoading();
			// The QQ login response supplies the access token that is later sent for the server
			// login.
			JSONObject json = JsonUtil.getJSONObject(response.toString());

			final String access_token = JsonUtil.getString(json, "access_token");
			String openid = JsonUtil.getString(json, "openid");


			// A user-info request is made with the session's token, and only its ret code decides
			// whether the server login goes ahead.
			final UserInfo mInfo = new UserInfo(getActivity(), tencent.getQQToken());
			mInfo.getUserInfo(new IUiListener() {

				@Override
				public void onError(UiError error) {
					showErrorLogin("登录失败，获取用户信息出错." + error.errorMessage);
				}

				@Override
				public void onComplete(Object response) {
					JSONObject json = JsonUtil.getJSONObject(response.toString());
					final String nickname = JsonUtil.getString(json, "nickname");
					String icon = JsonUtil.getString(json, "figureurl_qq_2");
					if (StringUtil.strIsNull(icon)) {
						icon = JsonUtil.getString(json, "figureurl_qq_1");
					}
					int ret = JsonUtil.getInt(json, "ret");
					// A ret of 0 means success; any other value shows the returned msg and hides
					// the progress.
					if (ret == 0) {
						loginOnThirdpart(EnumThirdpartType.TENCENT, access_token);
					} else {
						String msg = JsonUtil.getString(json, "msg");
						showErrorLogin("登录失败：" + msg);
					}

				}

				@Override
				public void onCancel() {
					hideLoading();
				}
			});
		}

		@Override
		public void onError(UiError error) {
            showErrorLogin(error.errorDetail);
		}
	}

	/**
	 * 百度授权回调接口
	 */
	public class MyBaiduDialogListener implements BaiduDialog.BaiduDialogListener {
		@Override
		public void onComplete(Bundle values) {
			showLoading();
			AsyncBaiduRunner bdRunner = new AsyncBaiduRunner(baidu);
			// Requests the logged-in Baidu user; once it answers, the access token is taken from
			// the SDK's token manager rather than from the response.
			bdRunner.request("https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser", null, "POST", new AsyncBaiduRunner.RequestListener() {
				@Override
				public void onComplete(String response) {
					final AccessTokenManager atm = baidu.getAccessTokenManager();
					String accessToken = atm.getAccessToken();
					loginOnThirdpart(EnumThirdpartType.BAIDU, accessToken);
				}

				@Override
				public void onIOException(IOException e) {
                    showErrorLogin("登录失败，获取用户信息时网络异常");
				}

				@Override
				public void onBaiduException(BaiduException e) {
                    showErrorLogin("登录失败，获取用户信息出错");
				}
			});
		}

		@Override
		public void onBaiduException(BaiduException exception) {
            showErrorLogin(exception.getErrorDesp());
        }

		@Override
		public void onCancel() {
		}

        @Override
        public void onError(BaiduDialogError error) {
            showErrorLogin(getString(R.string.login_failed));
        }
	}
	
	private void loginOnThirdpart(EnumThirdpartType type, String accessToken) {
		System.out.println("ThirdpartLoginFragment.loginOnThirdpart type = [" + type + "]");
		Map<String, Object> map = new HashMap<String, Object>();
		// type.getValue() identifies the provider, and the token or WeChat code is sent under
		// accessToken.
		map.put("type", type.getValue());
		map.put("accessToken", accessToken);
		// The reply arrives on the shared handler and is handled in handleMessage like any other
		// login reply.
		thirdThread = new LoginSyncThread(handler, "/accounts/third/part/login", map);
		thirdThread.execute(EnumMethodType.POST);
	}
	
	
	/**
	 * 游客模式
	 */
	public void visitorLogin() {
		ReaderApplication app = ReaderApplication.getInstance();
		// An already logged-in user just closes the screen and no request is made.
		if (app.userIsLogin()) {
			getActivity().finish();
		} else {
			cancel = false;
			syncThread = new LoginSyncThread(handler, "/accounts/visitor", new HashMap<String, Object>());
			syncThread.execute(EnumMethodType.POST);
			// Marks the pending reply as a visitor login, so handleMessage calls setVisitorLogin
			// instead of setNormLogin.
			visitorLoginFlag = true;
			showLoading();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Late replies are ignored from now on, because handleMessage checks this flag before
		// anything else.
		cancel = true;
		cancelThread(syncThread);
	}
	
	private void showLoading() {
		// Progress changes are posted as messages instead of touching the dialog directly, so
		// handleMessage is the only place pd is created or dismissed.
		Message msg = handler.obtainMessage();
		msg.what = WHAT_SHOW_PROGRESS;
		msg.sendToTarget();
	}
	
	private void hideLoading() {
		Message msg = handler.obtainMessage();
		msg.what = WHAT_HIDE_PROGRESS;
		msg.sendToTarget();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        getActivity().unregisterReceiver(weixinReceiver);
    }

    private BroadcastReceiver weixinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLoading();
            // The WeChat auth code arrives in the "weixinCode" extra and is sent to the server as
            // the accessToken value.
            String code = intent.getStringExtra("weixinCode");
            loginOnThirdpart(EnumThirdpartType.WEIXIN, code);
        }
    };
}
