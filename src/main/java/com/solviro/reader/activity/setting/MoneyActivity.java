/*
 * Recharge screen: it loads the user's name and balance from the server, lets the user pick or
 * type an amount and choose Alipay or WeChat, then places an order over the network and hands the
 * reply to the matching payment SDK. Each request runs on a StringSyncThread that posts its result
 * to handler with a what code, and handleMessage dispatches on that code. A background check
 * stores whether WeChat goes through the WFT channel in ConfigService, and pay() reads that flag
 * at click time. After a payment, a broadcast or an activity result reloads the user info so the
 * balance shown is refreshed.
 */
package com.solviro.reader.activity.setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.detail.DealCheckActivity;
import com.solviro.reader.activity.setting.detail.OrderCheckActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.alipay.AlipayManager;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.ResultUtil;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.WeiXinUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.ItemsView;
import com.solviro.reader.widget.TabView;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.json.JSONObject;

/**
 * 充值页面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MoneyActivity extends BaseFragmentActivity implements
		View.OnClickListener, ErrorView.IErrorViewListener {
	private static final String TAG = "MoneyActivity";
	/**
	 * Not final and static, so it is shared by every instance; onCreate overwrites it with 1, so
	 * the effective lower bound while this screen runs is 1, not 10.
	 */
	private static int MIN_MONEY = 10;
	private static final int MAX_MONEY = 999;

	/**
	 * What codes for handler messages; each request thread is built with one of these so
	 * handleMessage knows which reply it is reading.
	 */
	private static final int WHAT_USER_INFO = 1;
	private static final int ALIPAY_GET_SIGN = 2;
	private static final int WXPAY_CREATE_PREORDER = 3;
	private static final int WFTPAY_CREATE_PREORDER = 4;
	private static final int WEIXIN_PAY_CHANNEL_SYNC = 5;

	/**
	 * Progress-dialog codes, posted by showLoading and hideLoading so the dialog is always created
	 * and dismissed inside handleMessage.
	 */
	private static final int WHAT_SHOW_PROGRESS = 10;
	private static final int WHAT_HIDE_PROGRESS = 11;

	// 游客是否继续充值
	private boolean continuePay = false;

	private final static int PAY_MODE_ALIPAY = 0;
	private final static int PAY_MODE_WEIXIN = 1;

	private LinearLayout payChannelGroup;

	private TextView textView_weixin;

	private TextView textView_zhifubao;

	/**
	 * Starts at 10 to match the first preset tab, and is written into the input box when the
	 * screen opens.
	 */
	private int selectMoney = 10;
	private int PAY_MODE = PAY_MODE_ALIPAY;
	private ProgressDialog pd;
	private ScrollView scrollView;
	private View loadingView;
	private ErrorView errorView;
	private TextView submitBtn;
	private TextView moneyTextView;
	private TextView userTextView;

	private EditText moneyInput;

	private View button_alipay;
	private View button_weixin;

	private ImageView aliPayLogoView;
	private ImageView wxPayLogoView;

	/**
	 * Holds the most recent order request only; onDestroy cancels it, and a new order replaces the
	 * reference.
	 */
	private StringSyncThread paySyncThread; // 支付下单请求

	private AlipayManager alipayManager;
	private WeiXinUtil weiXinUtil;

	private TabView tabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_money);

		MIN_MONEY = 1;

		View root = findViewById(R.id.root);
		View toolbar = findViewById(R.id.toolbar);
		setToolBarHeight(root, toolbar, getString(R.string.money_pay));

		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		scrollView.setVisibility(View.INVISIBLE);
		loadingView = findViewById(R.id.loading_view);
		errorView = (ErrorView) findViewById(R.id.error_view);
		errorView.setListener(this);

		submitBtn = (TextView) findViewById(R.id.pay_button);
		submitBtn.setOnClickListener(this);

		moneyTextView = (TextView) findViewById(R.id.money_text_view);
		String homeName = ConfigService.getStringValue("userName");
		userTextView = (TextView) findViewById(R.id.money_user_name);
		userTextView.setText(homeName);

		this.textView_weixin = (TextView) this
				.findViewById(R.id.textView_weixin);
		this.textView_zhifubao = (TextView) this
				.findViewById(R.id.textView_zhifubao);
		moneyInput = (EditText) findViewById(R.id.editText_money);
		moneyInput.setText(String.valueOf(selectMoney));
		moneyInput.addTextChangedListener(new TextWatcher() {

			// setText("") below fires afterTextChanged again; this flag makes that nested pass
			// only reset itself instead of re-validating.
			private boolean myChange = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = moneyInput.getText().toString();
				if (myChange) {
					myChange = false;
				} else if (!"0".equals(input) && !"".equals(input)) {
					// 按钮可用
					int inputIntValue = StringUtil.str2Int0(input);
					if (inputIntValue > 0) {
						setButtonEnabled(true, "");
					}
					// Range check decides the final button state; e.g. "1000" is above 999 and
					// disables the button with the label "不能大于999元", while "5" is within 1..999
					// and enables it.
					if (inputIntValue >= MIN_MONEY
							&& inputIntValue <= MAX_MONEY) {
						setButtonEnabled(true, "");
					} else if (inputIntValue < MIN_MONEY) {
						setButtonEnabled(false,
								"不能小于" + MIN_MONEY + "元");
					} else if (inputIntValue > MAX_MONEY) {
						setButtonEnabled(false, "不能大于" + MAX_MONEY
								+ "元");
					}
				} else {
					// 按钮不可用
					setButtonEnabled(false, "");
					// Set before setText so the nested callback is swallowed; e.g. typing "0"
					// disables the button, clears the box, and the nested pass with "" just resets
					// myChange to false.
					myChange = true;
					moneyInput.setText("");
				}

			}
		});

		// 从网络同步
		syncDataFromNetThread();

		// 异步获取微信支付渠道信息
		this.syncWeixinPayChannelInfo();

		findViewById(R.id.layout_history_order).setOnClickListener(this);
		findViewById(R.id.layout_history_deal).setOnClickListener(this);

		// 初始化输入框
		this.initInputMoney();
		// 初始化支付方式
		this.initPayChannelSelector();
		// 初始化微信支付
		this.initWeixin();
		// 初始化支付宝
		this.initAlipay();
	}

	/**
	 * An empty text restores the default "充值" label; any other text replaces the label, which is
	 * how range errors are shown on the button itself.
	 */
	public void setButtonEnabled(boolean enabled, String text) {
		submitBtn.setEnabled(enabled);
		submitBtn.setText("".equals(text) ? "充值" : text);
	}

	private void initAlipay() {
		alipayManager = new AlipayManager(MoneyActivity.this);
		IntentFilter alipayFilter = new IntentFilter();
		alipayFilter.addAction(SiteTypeUtil.getAliPayIntentFilterAction());
		// Alipay results come back as a broadcast on a site-specific action; alipayReceiver then
		// reloads the balance.
		registerReceiver(alipayReceiver, alipayFilter);
	}

	private void initWeixin() {
		weiXinUtil = new WeiXinUtil(MoneyActivity.this);
		// Registers with WeChat before any pay request so sendPayReq can reach the app.
		weiXinUtil.regToWx();

		IntentFilter wxFilter = new IntentFilter();
		wxFilter.addAction(SiteTypeUtil.getWxPayIntentFilterAction());
		registerReceiver(weixinReceiver, wxFilter);
	}

	private StringSyncThread weixinPayChannelSyncThread;

	// 查询微信支付是否走威富通渠道
	private void syncWeixinPayChannelInfo() {
		// The reply arrives as WEIXIN_PAY_CHANNEL_SYNC; until then pay() uses whatever flag is
		// already stored, defaulting to false.
		weixinPayChannelSyncThread = new StringSyncThread(handler,
				"/advertise/check?key=use.wft.weixin.pay",
				WEIXIN_PAY_CHANNEL_SYNC);
		weixinPayChannelSyncThread.execute();
	}

	private void initInputMoney() {
		this.tabLayout = (TabView) findViewById(R.id.select_money);
		this.tabLayout.setListener(new ItemsView.IItemsViewListener() {
			@Override
			public void clickItem(int position, View view) {
				tabLayout.setTabSelected(position);
				// Positions 0 to 5 map to 10, 30, 50, 100, 200 and 500; any other position keeps
				// the previous selectMoney.
				switch (position) {
				case 0:
					selectMoney = 10;
					break;
				case 1:
					selectMoney = 30;
					break;
				case 2:
					selectMoney = 50;
					break;
				case 3:
					selectMoney = 100;
					break;
				case 4:
					selectMoney = 200;
					break;
				case 5:
					selectMoney = 500;
					break;
				default:
					break;
				}
				// Writing into the box fires the TextWatcher, so preset amounts pass through the
				// same range check and button update as typed ones.
				moneyInput.setText(String.valueOf(selectMoney));
			}
		});
	}

	private void initPayChannelSelector() {
		payChannelGroup = (LinearLayout) findViewById(R.id.select_pay_channel);
		button_alipay = findViewById(R.id.alli_pay_radio_btn);
		button_weixin = findViewById(R.id.wx_pay_radio_btn);

		aliPayLogoView = (ImageView) this.findViewById(R.id.img_alipay);
		wxPayLogoView = (ImageView) this.findViewById(R.id.img_wxipay);

		button_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only warns; the mode still switches to WeChat, and the order methods check the
				// app again before sending anything.
				if (!weiXinUtil.isWXAppInstalledAndSupported()) {
					showToast(getString(R.string.wx_not_installed));
				}
				button_weixin
						.setBackgroundResource(R.drawable.selector_radio_btn_charge_pre);
				button_alipay
						.setBackgroundResource(R.drawable.selector_radio_btn_charge);

				aliPayLogoView.setImageResource(R.drawable.icon_zfb);
				wxPayLogoView.setImageResource(R.drawable.icon_wx_pre);

				textView_weixin.setTextColor(getResources().getColor(
						R.color.white));
				textView_zhifubao.setTextColor(getResources().getColor(
						R.color.grey_dark8));
				// PAY_MODE is read only in pay(), so the visual selection and this value must be
				// changed together.
				PAY_MODE = PAY_MODE_WEIXIN;
			}
		});
		button_alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button_alipay
						.setBackgroundResource(R.drawable.selector_radio_btn_charge_pre);
				button_weixin
						.setBackgroundResource(R.drawable.selector_radio_btn_charge);

				aliPayLogoView.setImageResource(R.drawable.icon_zfb_pre);
				wxPayLogoView.setImageResource(R.drawable.icon_wx);

				textView_weixin.setTextColor(getResources().getColor(
						R.color.grey_dark8));
				textView_zhifubao.setTextColor(getResources().getColor(
						R.color.white));

				PAY_MODE = PAY_MODE_ALIPAY;
			}
		});
	}

	@Override
	public void onResume() {
		// Recreates and re-registers the WeChat helper if the reference is null.
		if (weiXinUtil == null) {
			weiXinUtil = new WeiXinUtil(MoneyActivity.this);
			weiXinUtil.regToWx();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The channel check thread is not cancelled here; handleMessage stops using replies once
		// onDestory is set.
		cancelThread(paySyncThread);
		unregisterReceiver(weixinReceiver);
		unregisterReceiver(alipayReceiver);
	}

	private BroadcastReceiver weixinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A WeChat payment broadcast closes the progress dialog, detaches from WeChat and
			// reloads user info so the new balance appears.
			hideLoading();
			weiXinUtil.unRegisterFromWx();
			syncDataFromNetThread();
		}
	};

	private BroadcastReceiver alipayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			hideLoading();
			syncDataFromNetThread();
		}
	};

	// ---------------------------加载用户信息页面-----start
	private void syncDataFromNetThread() {
		// Hides the error view and shows the loading view; the WHAT_USER_INFO reply then shows
		// either the content or the error view.
		errorView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		syncThread = new StringSyncThread(handler, "/accounts/userinfo?operators=true", WHAT_USER_INFO);
		syncThread.execute();
	}

	// ---------------------------加载页面-----end

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.pay_button: {
			pay();
			break;
		}
		case R.id.layout_history_order: {
			toOrderHistorykPage();
			break;
		}
		case R.id.layout_history_deal: {
			toDealHistorykPage();
			break;
		}
		default:
			;
		}
	}

	private void pay() {
		try {
			// Order of checks: network first, then visitor status, then amount, then channel.
			if (ReaderApplication.getInstance().isNetworkConnected()) {
				boolean useWft = ConfigService.getBooleanValue(
						"config_weixin_pay_use_wft", false);
				// For a visitor the dialog is shown once; choosing to pay sets continuePay, so
				// later calls skip straight to placing the order.
				if (isVisitorLogin() && !continuePay) {// 当前用户是游客
					visitorPayAlertDialog();
				} else {
					String s_money = moneyInput.getText().toString().trim();
					int money = StringUtil.str2Int0(s_money);

					// Only non-positive amounts are rejected here; the 1..999 range is applied
					// earlier by disabling the button.
					if (money <= 0) {
						showToast("输入金额有误");
					} else {
						// Alipay wins whenever selected; otherwise the stored WFT flag picks
						// between the WFT and the direct WeChat order.
						if (PAY_MODE == PAY_MODE_ALIPAY) {
							placeAliPayOrder(money);
						} else if (useWft) {
							placeWftWeixinPayOrder(money);
						} else {
							placeWeixinPayOrder(money);
						}
					}
				}
			} else {
				showToast(getString(R.string.network_check_error));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			showToast(getString(R.string.please_input_number));
		}
	}

	/** 下单支付宝支付 */
	private void placeAliPayOrder(final int amount) {
		// The amount goes in the query string of a POST; the reply carries payUrl and orderInfo
		// for the Alipay SDK.
		paySyncThread = new StringSyncThread(handler, "/money/alipay4client?amount=" + amount, ALIPAY_GET_SIGN);

		paySyncThread.execute(EnumMethodType.POST);
		// Posted as a message, so the dialog is created when handleMessage runs, after this method
		// returns.
		showLoading();
	}

	/* 下单微信支付 */
	private void placeWeixinPayOrder(final int amount) {

		if (weiXinUtil.isWXAppInstalledAndSupported()) {
			paySyncThread = new StringSyncThread(handler, "/money/wxpay4client?amount=" + amount,
					WXPAY_CREATE_PREORDER);

			paySyncThread.execute(EnumMethodType.POST);
			showLoading();
		} else {
			showToast(getString(R.string.wx_not_installed));
		}
	}

	/* 下单威富通微信支付 */
	private void placeWftWeixinPayOrder(final int amount) {
		// The WFT path checks isWXPaySupported, while the direct WeChat path checks
		// isWXAppInstalledAndSupported.
		if (weiXinUtil.isWXPaySupported()) {
			paySyncThread = new StringSyncThread(handler, "/money/wftpay4client?amount=" + amount,
					WFTPAY_CREATE_PREORDER);

			paySyncThread
					.execute(EnumMethodType.POST);
			showLoading();
		} else {
			showToast(getString(R.string.wx_not_installed));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// When onDestory is set, every reply is dropped and false is returned, so no view is
		// touched.
		if (onDestory) {
			return false;
		}
		String resultStr = (String) msg.obj;
		LogUtil.logd(TAG, resultStr);
		// Each case reads from the same parsed object; message is extracted up front and reused
		// for the error toasts.
		JSONObject resultObj = JsonUtil.getJSONObject(resultStr);
		String message = JsonUtil.getString(resultObj, "message");
		switch (msg.what) {
		case WHAT_USER_INFO: {
			loadingView.setVisibility(View.INVISIBLE);
			if (resultObj != null) {
				if (ResultUtil.isSuccess(resultObj)) {
					refreshView(resultObj);
				} else {
					scrollView.setVisibility(View.INVISIBLE);
					Toast.makeText(ReaderApplication.getContext(), message,
							Toast.LENGTH_SHORT).show();
					String code = JsonUtil.getString(resultObj, "code");
					// Only this code triggers logout(); every other failure just shows the server
					// message with the content hidden.
					if ("ac-62".equals(code)) {
						logout();
					}
				}
			} else {
				// A null parse result, such as an unreadable or missing reply, shows the retry
				// view instead of a toast.
				errorView.setVisibility(View.VISIBLE);
			}
			break;
		}

		// 获取支付宝签名
		case ALIPAY_GET_SIGN: {
			if (ResultUtil.isSuccess(resultObj)) {
				String url = JsonUtil.getString(resultObj, "payUrl");
				String tradeNo = JsonUtil.getString(resultObj, "orderInfo");
				alipayManager.pay(tradeNo, url);
			} else {
				// Falls back to a generic failure text when the server gives no message, so the
				// toast is never empty.
				if (StringUtil.strIsNull(message)) {
					message = getString(R.string.download_server_fail);
				}
				Toast.makeText(ReaderApplication.getContext(), message,
						Toast.LENGTH_SHORT).show();
			}
			hideLoading();
			break;
		}

		// 获取微信预账单号
		case WXPAY_CREATE_PREORDER: {
			if (ResultUtil.isSuccess(resultObj)) {
				String wxMessage = JsonUtil.getString(resultObj, "message");
				// Here "message" is itself a JSON string holding the WeChat pay parameters, so it
				// is parsed a second time before sendPayReq.
				JSONObject messageObject = JsonUtil.getJSONObject(wxMessage);
				weiXinUtil.sendPayReq(messageObject);
			} else {
				if (StringUtil.strIsNull(message)) {
					message = getString(R.string.download_server_fail);
				}
				Toast.makeText(ReaderApplication.getContext(), message,
						Toast.LENGTH_SHORT).show();
			}
			hideLoading();
			break;
		}
		// 获取威富通支付token
		case WFTPAY_CREATE_PREORDER: {
			if (ResultUtil.isSuccess(resultObj)) {
				// token_id is the only field used; it is passed to wftPay, which opens the WFT H5
				// flow.
				String token = JsonUtil.getString(resultObj, "token_id");
				wftPay(token);
			} else {
				if (StringUtil.strIsNull(message)) {
					message = getString(R.string.download_server_fail);
				}
				Toast.makeText(ReaderApplication.getContext(), message,
						Toast.LENGTH_SHORT).show();
			}
			hideLoading();
			break;
		}
		case WEIXIN_PAY_CHANNEL_SYNC: {
			if (ResultUtil.isSuccess(resultObj)) {
				// Only the exact string "true" enables WFT; any other message stores false, and a
				// failed reply leaves the stored value unchanged.
				if (resultObj.has("message")
						&& JsonUtil.getString(resultObj, "message").equals(
								"true")) {
					ConfigService.saveValue("config_weixin_pay_use_wft",
							true);
				} else {
					ConfigService.saveValue("config_weixin_pay_use_wft",
							false);
				}
			}
			break;
		}
		case WHAT_SHOW_PROGRESS: {
			// Cancelable, with an empty cancel listener: backing out only closes the dialog and
			// the order request keeps running.
			pd = ProgressDialog.show(this, getString(R.string.dialog_title),
					getString(R.string.pay_create_order_waitting), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			break;
		}
		case WHAT_HIDE_PROGRESS: {
			// Guarded so a hide arriving with no dialog, or after it was cancelled, does nothing.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			break;
		}
		default:
			;
		}
		return true;
	}

	// 威富通支付
	private void wftPay(String token) {
		RequestMsg msg = new RequestMsg();
		msg.setTokenId(token);
		// Uses the WeChat WAP trade type with the server token; the outcome comes back through
		// onActivityResult.
		msg.setTradeType(MainApplication.PAY_WX_WAP);
		PayPlugin.unifiedH5Pay(this, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Reads the resultCode extra; "success" in any letter case counts as paid and
			// refreshes the balance, and anything else shows "未支付".
			String respCode = data.getExtras().getString("resultCode");
			if (StringUtil.strNotNull(respCode)
					&& respCode.equalsIgnoreCase("success")) {
				Toast.makeText(ReaderApplication.getContext(), "支付成功",
						Toast.LENGTH_LONG).show();
				syncDataFromNetThread();
			} else {
				Toast.makeText(ReaderApplication.getContext(), "未支付",
						Toast.LENGTH_LONG).show();
			}
			// A null intent produces no toast and no refresh.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void refreshView(JSONObject resultObj) {
		scrollView.setVisibility(View.VISIBLE);
		String name = JsonUtil.getString(resultObj, "name");
		String money = JsonUtil.getString(resultObj, "money");
		// 1-包月 0-非包月
		JsonUtil.getString(resultObj, "monthly");

		String icon = JsonUtil.getString(resultObj, "icon");

		scrollView.setVisibility(View.VISIBLE);
		// Stored so the next screen load can show the name from ConfigService before the network
		// reply arrives.
		ConfigService.saveValue("userName", name);
		ConfigService.saveValue("userIcon", icon);

		moneyTextView.setText(money);
		// Clears a retry view left from an earlier failed load.
		errorView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void clickRefresh() {
		syncDataFromNetThread();
	}

	// 跳转到详细对账页面
	private void toOrderHistorykPage() {
		Intent toDetailCheckPageIntent = new Intent();
		toDetailCheckPageIntent.setClass(this, OrderCheckActivity.class);
		startActivity(toDetailCheckPageIntent);
	}

	// 跳转到消费对账页面
	private void toDealHistorykPage() {
		Intent toDetailCheckPageIntent = new Intent();
		toDetailCheckPageIntent.setClass(this, DealCheckActivity.class);
		startActivity(toDetailCheckPageIntent);
	}

	private void visitorPayAlertDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.visitors_pay_title);
		ad.setMessage(R.string.visitors_pay_message);
		// The negative button is the one that continues as a visitor; it re-enters pay() with
		// continuePay now true.
		ad.setNegativeButton(R.string.visitors_pay_pay,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int whichButton) {
						continuePay = true;
						pay();
					}
				});
		// The positive button only opens the login screen; this screen stays open and pay() is not
		// retried.
		ad.setPositiveButton(R.string.visitors_pay_go_login,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(MoneyActivity.this,
								UserLoginActivity.class));

					}
				});
		ad.show();
	}

	private void showLoading() {
		// Goes through handler instead of showing the dialog directly, so show and hide are
		// handled in the order they were posted.
		Message showMsg = handler.obtainMessage();
		showMsg.what = WHAT_SHOW_PROGRESS;
		showMsg.sendToTarget();
	}

	private void hideLoading() {
		Message hideMsg = handler.obtainMessage();
		hideMsg.what = WHAT_HIDE_PROGRESS;
		hideMsg.sendToTarget();
	}

	private void showToast(String message) {
		// Null messages are skipped, so callers can pass a possibly missing string without
		// checking.
		if (message != null) {
			Toast.makeText(ReaderApplication.getContext(), message,
					Toast.LENGTH_SHORT).show();
		}
	}
}
