/*
 * Lets a user pick a VIP package and pay for it by Alipay, by WeChat, or by WeChat through
 * PayPlugin's H5 flow, then refreshes the account's VIP status. Every network call is a
 * StringSyncThread built with the shared handler and a what code. handleMessage switches on that
 * code to read the JSON reply. The package list lives in vipList, which the grid's VIPListAdapter
 * holds by reference, and pay() takes the chosen package back from the adapter. Broadcast
 * receivers and onActivityResult report the payment outcome and re-fetch the VIP info.
 */
package com.solviro.reader.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.solviro.reader.widget.DisScrollGridView;
import com.solviro.reader.widget.ErrorView;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VIPChargeActivity extends BaseFragmentActivity implements View.OnClickListener,
        ErrorView.IErrorViewListener, AdapterView.OnItemClickListener {
    /**
     * TAG
     **/
    private static final String TAG = "VIPChargeActivity";

    private VIPListAdapter adapter;
    private DisScrollGridView gridView;
    private ScrollView scrollView;
    private View loadingView;
    private ErrorView errorView;
    private View submitBtn;
    private TextView userTextView;
    private TextView textView_vip, textView_weixin, textView_zhifubao;
    private View button_alipay, button_weixin;
    private ImageView aliPayLogoView, wxPayLogoView;
    /**
     * Created in the WHAT_SHOW_PROGRESS case and null until then; WHAT_HIDE_PROGRESS and onDestroy
     * dismiss it only while it is showing.
     */
    private ProgressDialog pd;
    /**
     * Set when a visitor chooses to pay anyway in visitorPayAlertDialog and never reset, so later
     * pay() calls in this activity skip the dialog.
     */
    private boolean continuePay = false;
    /**
     * 默认支付宝 0支付宝 1微信
     **/
    private int PAY_MODE = PAY_MODE_ALIPAY;
    /**
     * Values for PAY_MODE; pay() treats any value other than PAY_MODE_ALIPAY as WeChat.
     */
    private static final int PAY_MODE_ALIPAY = 0;
    private static final int PAY_MODE_WEIXIN = 1;
    /**
     * WHAT_USER_INFO tags the VIP info reply, while the two progress codes are posted locally by
     * showLoading and hideLoading and carry no obj.
     */
    private static final int WHAT_USER_INFO = 1;
    private static final int WHAT_SHOW_PROGRESS = 10;
    private static final int WHAT_HIDE_PROGRESS = 11;
    @Override
    public boolean handleMessage(Message msg) {
        // Once the base class's onDestory flag is set, messages are left unhandled, so no view or
        // dialog is touched after teardown.
        if (onDestory) {
            return false;
        }
        // Only the network reply cases use result, json and message; the progress messages are
        // posted without an obj.
        String result = (String) msg.obj;
        LogUtil.logd(TAG, result);
        JSONObject json = JsonUtil.getJSONObject(result);
        String message = JsonUtil.getString(json, "message");
        switch (msg.what) {
            case WHAT_SHOW_PROGRESS:
                // The dialog is cancelable and its cancel listener is empty, so backing out only
                // closes the dialog; the request keeps running and its reply is still handled
                // below.
                pd = ProgressDialog.show(VIPChargeActivity.this, getString(R.string.dialog_title), getString(R.string.pay_create_order_waitting), true, true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                break;
            case WHAT_HIDE_PROGRESS:
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                break;
            // Reply to syncDataFromNetThread: a null json shows the error view, whose retry calls
            // clickRefresh, and a failed result hides the content and toasts the server message.
            case WHAT_USER_INFO:
                loadingView.setVisibility(View.INVISIBLE);
                if (json != null) {
                    if (ResultUtil.isSuccess(json)) {
                        scrollView.setVisibility(View.VISIBLE);
                        // vipList is the adapter's own list object, so clearing it, refilling it
                        // and then notifying is what redraws the grid; array entries that are not
                        // JSON objects are skipped. checkedPosition is not reset, so if the new
                        // list is shorter, getSelectedItem returns null.
                        vipList.clear();
                        JSONArray vipArray = JsonUtil.getJSONArray(json, "vips");
                        if (vipArray != null) {
                            for (int i = 0; i < vipArray.length(); i++) {
                                JSONObject object = JsonUtil.getJSONObject(vipArray, i);
                                if (object != null) {
                                    vipList.add(object);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        boolean isVip = JsonUtil.getBoolean(json, "isVip");
                        String finishTime = JsonUtil.getString(json, "finishTime");
                        // VIP users see finishTime exactly as the server sent it; other users see
                        // the not_vip_user text.
                        if (isVip) {
                            textView_vip.setText(finishTime);
                        } else {
                            textView_vip.setText(R.string.not_vip_user);
                        }
                    } else {
                        scrollView.setVisibility(View.INVISIBLE);
                        Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                        String code = JsonUtil.getString(json, "code");
                        // Reply code ac-62 also calls logout after the toast.
                        if ("ac-62".equals(code)) {
                            logout();
                        }
                    }
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
                break;
            // Alipay order reply: payUrl is passed as the sign, with orderInfo, to
            // AlipayManager.pay. A failure toasts the server message, or download_server_fail when
            // that is empty, and both branches then post hideLoading.
            case ALIPAY_GET_SIGN:
                if (ResultUtil.isSuccess(json)) {

                    String sign = JsonUtil.getString(json, "payUrl");
                    String orderInfo = JsonUtil.getString(json, "orderInfo");
                    alipayManager.pay(orderInfo, sign);
                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = getString(R.string.download_server_fail);
                    }
                    Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                hideLoading();
                break;
            case WXPAY_CREATE_PREORDER:
                if (ResultUtil.isSuccess(json)) {
                    // On success the message field carries the WeChat payment parameters as a JSON
                    // string, which is parsed and handed to sendPayReq.
                    String data = JsonUtil.getString(json, "message");
                    weiXinUtil.sendPayReq(JsonUtil.getJSONObject(data));
                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = getString(R.string.download_server_fail);
                    }
                    Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                hideLoading();
                break;
            // Only a successful reply writes config_weixin_pay_use_wft: true when message is
            // exactly the string true, false otherwise. A null or failed reply leaves the stored
            // value, which pay() reads with default false.
            case WEIXIN_PAY_CHANNEL_SYNC:
                if (json != null) {
                    if (ResultUtil.isSuccess(json)) {
                        if (json.has("message") && "true".equals(JsonUtil.getString(json, "message"))) {
                            ConfigService.saveValue("config_weixin_pay_use_wft", true);
                        } else {
                            ConfigService.saveValue("config_weixin_pay_use_wft", false);
                        }
                    }
                }
                break;
            case WFTPAY_CREATE_PREORDER:
                if (ResultUtil.isSuccess(json)) {
                    // The token_id from the reply is the only input wftPay needs; the error branch
                    // matches the other order replies.
                    String tokenId = JsonUtil.getString(json, "token_id");
                    wftPay(tokenId);
                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = getString(R.string.download_server_fail);
                    }
                    Toast.makeText(ReaderApplication.getContext(), message,
                            Toast.LENGTH_SHORT).show();
                }
                hideLoading();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Starts PayPlugin's unified H5 payment for the server-issued token, with trade type
     * PAY_WX_WAP.
     */
    private void wftPay(String tokenId) {
        RequestMsg msg = new RequestMsg();
        msg.setTokenId(tokenId);
        msg.setTradeType(MainApplication.PAY_WX_WAP);
        PayPlugin.unifiedH5Pay(VIPChargeActivity.this, msg);
    }

    private AlipayManager alipayManager;
    private List<JSONObject> vipList = new ArrayList<>();
    /**
     * paySyncThread holds the payment request placed last; each place method overwrites it, and
     * onDestroy cancels it.
     */
    private StringSyncThread paySyncThread;
    private StringSyncThread weixinPayChannelSyncThread;
    private WeiXinUtil weiXinUtil;
    /**
     * These reply codes share handleMessage's switch with the codes above, so all seven values
     * must stay distinct.
     */
    private static final int WXPAY_CREATE_PREORDER = 3;
    private static final int ALIPAY_GET_SIGN = 2;
    private static final int WEIXIN_PAY_CHANNEL_SYNC = 5;
    private static final int WFTPAY_CREATE_PREORDER = 4;
    /**
     * WeChat result broadcast: closes the progress dialog, unregisters the WeChat API and
     * re-fetches the VIP info so the new VIP state shows.
     */
    private BroadcastReceiver weixinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideLoading();
            weiXinUtil.unRegisterFromWx();
            syncDataFromNetThread();
        }
    };
    /**
     * Alipay result broadcast: closes the progress dialog and re-fetches the VIP info, whatever
     * the intent holds.
     */
    private BroadcastReceiver alipayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideLoading();
            syncDataFromNetThread();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_vip_charge);
        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, "VIP充值");

        //网格列表
        gridView = (DisScrollGridView)rootView.findViewById(R.id.grid_view);
        adapter = new VIPListAdapter(this, vipList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        // The content stays hidden until a successful WHAT_USER_INFO reply makes it visible.
        scrollView.setVisibility(View.INVISIBLE);
        loadingView = findViewById(R.id.loading_view);
        errorView = (ErrorView)findViewById(R.id.error_view);
        errorView.setListener(this);
        submitBtn = findViewById(R.id.pay_button);
        submitBtn.setOnClickListener(this);
        // The user name comes from stored config, not from the VIP info reply.
        String name = ConfigService.getStringValue("userName");
        userTextView = (TextView)findViewById(R.id.vip_user_name);
        userTextView.setText(name);
        textView_weixin = (TextView)findViewById(R.id.textView_weixin);
        textView_zhifubao = (TextView)findViewById(R.id.textView_zhifubao);
        textView_vip = (TextView)findViewById(R.id.vip_deadline);
        // The views above must be looked up first, because this call changes errorView and
        // loadingView at once.
        syncDataFromNetThread();
        // The channel flag is fetched again on each creation; a payment started before its reply
        // arrives uses the value already stored.
        syncWeixinPayChannelInfo();
        findViewById(R.id.layout_history_order).setOnClickListener(this);
        findViewById(R.id.layout_history_deal).setOnClickListener(this);
        initPayChannelSelector();//初始化支付radiobutton点击事件
        initWeixin();//微信api注册
        initAlipay();//支付宝注册
    }

    /**
     * @category 支付宝
     */
    private void initAlipay() {
        // The AlipayManager is bound to this activity and used later by the ALIPAY_GET_SIGN case;
        // the receiver listens on the action given by SiteTypeUtil.
        alipayManager = new AlipayManager(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SiteTypeUtil.getAliPayIntentFilterAction());
        registerReceiver(alipayReceiver, intentFilter);
    }

    private void syncWeixinPayChannelInfo() {
        weixinPayChannelSyncThread = new StringSyncThread(handler, "/advertise/check?key=use.wft.weixin.pay", WEIXIN_PAY_CHANNEL_SYNC);
        weixinPayChannelSyncThread.execute();
    }

    /**
     * @category 微信注册与注册事件
     */
    private void initWeixin() {
        // Registration with the WeChat API comes before the receiver; weixinReceiver undoes it
        // when a result broadcast arrives.
        weiXinUtil = new WeiXinUtil(this);
        weiXinUtil.regToWx();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SiteTypeUtil.getWxPayIntentFilterAction());
        registerReceiver(weixinReceiver, intentFilter);
    }

    /**
     * @category 初始化支付radiobutton点击事件
     */
    private void initPayChannelSelector() {
        button_alipay = findViewById(R.id.alli_pay_radio_btn);
        button_weixin = findViewById(R.id.wx_pay_radio_btn);
        aliPayLogoView = (ImageView)findViewById(R.id.img_alipay);
        wxPayLogoView = (ImageView)findViewById(R.id.img_wxipay);
        button_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing WeChat app only shows a toast here; the selection still switches, and
                // the WeChat place methods check again before ordering.
                if (!weiXinUtil.isWXAppInstalledAndSupported()) {
                    showToast(getString(R.string.wx_not_installed));
                }
                // Selected and unselected styles are swapped across both buttons, logos and
                // labels, so only the chosen channel looks selected.
                button_weixin.setBackgroundResource(R.drawable.selector_radio_btn_charge_pre);
                button_alipay.setBackgroundResource(R.drawable.selector_radio_btn_charge);
                aliPayLogoView.setImageResource(R.drawable.icon_zfb);
                wxPayLogoView.setImageResource(R.drawable.icon_wx_pre);
                textView_weixin.setTextColor(getResources().getColor(R.color.white));
                textView_zhifubao.setTextColor(getResources().getColor(R.color.grey_dark8));
                PAY_MODE = PAY_MODE_WEIXIN;
            }
        });
        button_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_alipay.setBackgroundResource(R.drawable.selector_radio_btn_charge_pre);
                button_weixin.setBackgroundResource(R.drawable.selector_radio_btn_charge);
                aliPayLogoView.setImageResource(R.drawable.icon_zfb_pre);
                wxPayLogoView.setImageResource(R.drawable.icon_wx);
                textView_weixin.setTextColor(getResources().getColor(R.color.grey_dark8));
                textView_zhifubao.setTextColor(getResources().getColor(R.color.white));
                PAY_MODE = PAY_MODE_ALIPAY;
            }
        });
    }

    @Override
    public void onResume() {
        // Creates and registers the WeChat helper only when it is still null; onCreate normally
        // sets it first.
        if (weiXinUtil == null) {
            weiXinUtil = new WeiXinUtil(this);
            weiXinUtil.regToWx();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the payment request is cancelled here, and an order dialog still showing is closed.
        // Both receivers are registered in onCreate, so both are removed.
        cancelThread(paySyncThread);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        unregisterReceiver(weixinReceiver);
        unregisterReceiver(alipayReceiver);
    }


    private void syncDataFromNetThread() {
        // Hides any earlier error and shows the loading view before the request starts; the reply
        // is handled in the WHAT_USER_INFO case.
        errorView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        syncThread = new StringSyncThread(handler, "/accounts/userinfo/vip?operators=true", WHAT_USER_INFO);
        syncThread.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pay_button) {
            pay();
        } else if (id == R.id.layout_history_order) {
            toOrderHistorykPage();
        } else if (id == R.id.layout_history_deal) {
            toDealHistorykPage();
        }
    }

    /**
     * Checks run in order: network first; a visitor who has not yet confirmed gets the dialog;
     * otherwise the selected package is ordered. Example: PAY_MODE 1 with the stored flag true
     * goes to placeWftWeixinPayOrder, and with the flag false to placeWeixinPayOrder.
     */
    private void pay() {
        try {
            if (ReaderApplication.getInstance().isNetworkConnected()) {
                boolean useWft = ConfigService.getBooleanValue("config_weixin_pay_use_wft", false);
                if (isVisitorLogin() && !continuePay) {
                    visitorPayAlertDialog();
                } else {
                    // A null item, as when the list is empty or the selection is past its end,
                    // makes each place method do nothing.
                    JSONObject object = adapter.getSelectedItem();
                    if (PAY_MODE == PAY_MODE_ALIPAY) {
                        placeAliPayOrder(object);
                    } else {
                        if (useWft) {
                            placeWftWeixinPayOrder(object);
                        } else {
                            placeWeixinPayOrder(object);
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

    /**
     * @param object 具体的支付项目 vip 月份和价格在这
     */
    private void placeAliPayOrder(JSONObject object) {
        // Sends the package's vip value and bank_id 7 as a POST; the dialog is shown after the
        // request starts and hidden in the ALIPAY_GET_SIGN case.
        if (object != null) {
            int vip = JsonUtil.getInt(object, "vip");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("bank_id", 7);
            map.put("vip", vip);
            paySyncThread = new StringSyncThread(handler, "/money/alipay4client/vip", ALIPAY_GET_SIGN, map);
            paySyncThread.execute(EnumMethodType.POST);
            showLoading();
        }
    }

    /**
     * Same request shape as Alipay but with bank_id 6, and only sent when the WeChat app is
     * installed and supported; otherwise neither a request nor the dialog starts.
     */
    private void placeWeixinPayOrder(JSONObject object) {
        if (object != null) {
            int vip = JsonUtil.getInt(object, "vip");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("bank_id", 6);
            map.put("vip", vip);
            if (weiXinUtil.isWXAppInstalledAndSupported()) {
                paySyncThread = new StringSyncThread(handler, "/money/weixin/vip", WXPAY_CREATE_PREORDER, map);
                paySyncThread.execute(EnumMethodType.POST);
                showLoading();
            } else {
                showToast(getString(R.string.wx_not_installed));
            }
        }
    }

    /**
     * Sends bank_id 8 to the wftpay endpoint with the same WeChat app check as
     * placeWeixinPayOrder; the reply is handled as WFTPAY_CREATE_PREORDER.
     */
    private void placeWftWeixinPayOrder(JSONObject object) {
        if (object != null) {
            int vip = JsonUtil.getInt(object, "vip");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("bank_id", 8);
            map.put("vip", vip);
            if (weiXinUtil.isWXAppInstalledAndSupported()) {
                paySyncThread = new StringSyncThread(handler, "/money/wftpay4client/vip", WFTPAY_CREATE_PREORDER, map);
                paySyncThread.execute(EnumMethodType.POST);
                showLoading();
            } else {
                showToast(getString(R.string.wx_not_installed));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null result intent is handled. A resultCode extra equal to success in any
        // letter case toasts success and re-fetches the VIP info; any other value toasts not paid.
        if (data != null) {
            String respCode = data.getExtras().getString("resultCode");
            if (StringUtil.strNotNull(respCode) && respCode.equalsIgnoreCase("success")) {
                Toast.makeText(ReaderApplication.getContext(), "支付成功", Toast.LENGTH_LONG).show();
                syncDataFromNetThread();
            } else {
                Toast.makeText(ReaderApplication.getContext(), "未支付", Toast.LENGTH_LONG).show();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void clickRefresh() {
        syncDataFromNetThread();
    }

    private void toOrderHistorykPage() {
        Intent toDetailCheckPageIntent = new Intent();
        toDetailCheckPageIntent.setClass(this, OrderCheckActivity.class);
        startActivity(toDetailCheckPageIntent);
    }

    private void toDealHistorykPage() {
        Intent toDetailCheckPageIntent = new Intent();
        toDetailCheckPageIntent.setClass(this, DealCheckActivity.class);
        toDetailCheckPageIntent.putExtra("position", 1);
        startActivity(toDetailCheckPageIntent);
    }

    private void visitorPayAlertDialog() {

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.visitors_pay_title);
        ad.setMessage(R.string.visitors_pay_message);
        // Choosing pay sets continuePay before calling pay() again, so the visitor check passes
        // and the order goes ahead with the current selection.
        ad.setNegativeButton(R.string.visitors_pay_pay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                continuePay = true;
                pay();
            }
        });

        // Login is the positive button. The negative "pay" button goes on with the payment.
        ad.setPositiveButton(R.string.visitors_pay_go_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Login opens UserLoginActivity without waiting for a result, and continuePay
                // stays false.
                startActivity(new Intent(VIPChargeActivity.this, UserLoginActivity.class));
            }
        });
        ad.show();
    }

    /**
     * view
     **/
    private void showLoading() {
        // Showing and hiding the dialog go through the handler as messages, so they are handled in
        // queue order with the network replies that post hideLoading.
        Message message = handler.obtainMessage();
        message.what = WHAT_SHOW_PROGRESS;
        message.sendToTarget();
    }

    /**
     * view
     **/
    private void hideLoading() {
        Message message = handler.obtainMessage();
        message.what = WHAT_HIDE_PROGRESS;
        message.sendToTarget();
    }

    /**
     * view
     **/
    private void showToast(String content) {
        // Null content is ignored instead of being toasted.
        if (content != null) {
            Toast.makeText(ReaderApplication.getContext(), content, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the tapped position and redraws, so getView moves the selected state; pay()
        // reads this position through getSelectedItem.
        adapter.setCheckedPosition(position);
        adapter.notifyDataSetChanged();
    }
}
