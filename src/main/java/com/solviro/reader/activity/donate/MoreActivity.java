/*
 * Shows a book's vote and donation counters on a rotating three-page carousel placed as a header
 * above a list of past donations, and lets the user vote or donate from it. onCreate builds the
 * views and calls loadData, and every network reply comes back as a Message to handleMessage,
 * which branches on the WHAT_ codes to update counters, the list or toasts. Carousel taps either
 * post a vote or open the donate dialog. Opening that dialog needs a logged-in user, so a
 * logged-out user is first sent to login, and onActivityResult re-posts a WHAT_OPEN_DONATE message
 * to reopen it. The donation rows in list, the balance in money and the progress dialog pd are
 * shared across these callbacks.
 */
package com.solviro.reader.activity.donate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumBookVoteType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.looprotaryswitch.listener.OnItemSelectedListener;
import com.solviro.reader.widget.looprotaryswitch.listener.OnLoopItemClickListener;
import com.solviro.reader.widget.looprotaryswitch.listener.OnLoopViewTouchListener;
import com.solviro.reader.widget.looprotaryswitch.view.LoopRotarySwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打赏、投票
 */
public class MoreActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DonateDialogView.IDonateDialogViewListener, DonateDialog.IDonateDialogListener,
        ErrorView.IErrorViewListener, OnLoopItemClickListener,OnItemSelectedListener,OnLoopViewTouchListener {

    
    /**
     * These request codes are passed to each StringSyncThread and come back as msg.what, so
     * handleMessage can tell which request a reply answers; each must differ from the others.
     */
    private final static int WHAT_GET_CONTENT = 1; // 获取打赏内容
    private final static int WHAT_BOOK_VOTE_SUPPORT = 2; // 推荐
    private final static int WHAT_BOOK_PENG_CHAHNG = 3; // 打赏
    private final static int WHAT_OPEN_DONATE = 4; // 打开打赏框
    private final static int WHAT_BOOK_VOTE_MONTHLY = 5; // 钻石

    /**
     * Request code for the login screen; onActivityResult checks only the result code, not this
     * value.
     */
    private final static int GO_TO_LOGIN = 11; // go to login

    private View loadingView;
    private ErrorView errorView;
    private ListView listView;
    private View headerView;
    private LoopRotarySwitchView mLoopRotarySwitchView;
    /**
     * The three carousel pages; onItemClick compares the clicked view by identity with these
     * fields to choose between monthly vote, support vote and donate.
     */
    private View view_donate,view_support,view_monthly;

    private DonateAdapter adapter;
    /**
     * Backing rows of DonateAdapter: rows from a load are appended, and a new donation is inserted
     * at index 0 so it shows first.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Held so that starting a new vote first cancels any vote request still in flight.
     */
    private StringSyncThread voteSyncThread;

    /**
     * Shown by vote and doDonate, and dismissed at the start of handleMessage whatever message
     * arrives.
     */
    private ProgressDialog pd;
    private TextView textView_num_zuanshi, textView_num_tuijian, textView_num_pengchang;
    private int bookId;
    /**
     * Balance taken from the load reply or from the login result, and handed to DonateDialog when
     * it opens.
     */
    private int money;

    private DonateDialog donateDialog;

    private DonateDialogView donateViewDialog;

    /**
     * Held so that a second donate request cancels the previous one.
     */
    private StringSyncThread pengchangSyncThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the donate title when the caller passes no title or an empty one.
        String title = getIntent().getStringExtra("title");
        if(StringUtil.strIsNull(title)){
            title = "打赏";
        }
        setStatusBar(true);
        setContentView(R.layout.activity_more);
        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, title);
        // Defaults to 0 when the extra is missing, and is then used as-is in every request path.
        bookId = getIntent().getIntExtra("bookId", 0);
        loadingView = findViewById(R.id.loading_view);
        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setListener(this);
        listView = (ListView) findViewById(R.id.list_view);

        // Inflated with no parent because it is attached later through listView.addHeaderView.
        headerView = LayoutInflater.from(MoreActivity.this).inflate(R.layout.activity_more_header, null);
        // 中间滚动view
        mLoopRotarySwitchView = (LoopRotarySwitchView) headerView.findViewById(R.id.loopRotarySwitchView);
        
        view_donate = LayoutInflater.from(MoreActivity.this).inflate(R.layout.layout_more_item_pengchang,null);
        view_support = LayoutInflater.from(MoreActivity.this).inflate(R.layout.layout_more_item_tuijian,null);
        view_monthly = LayoutInflater.from(MoreActivity.this).inflate(R.layout.layout_more_item_zuanshi,null);
        
        
        // The order of addView sets the carousel order: monthly first, then support, then donate.
        mLoopRotarySwitchView.addView(view_monthly);
        mLoopRotarySwitchView.addView(view_support);
        mLoopRotarySwitchView.addView(view_donate);
        
        // The count labels are looked up inside the page views so that handleMessage can update
        // them directly.
        textView_num_zuanshi = (TextView) view_monthly.findViewById(R.id.textView_num_zuanshi);
        textView_num_tuijian = (TextView) view_support.findViewById(R.id.textView_num_tuijian);
        textView_num_pengchang = (TextView) view_donate.findViewById(R.id.textView_num_pengchang);
        
        // The carousel radius is a third of the screen width, e.g. 1080 px wide gives a radius of
        // 360 px, and it rotates on its own every 3000 ms.
        DisplayMetrics dm = new DisplayMetrics();//获取实际屏幕宽度  
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);    
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        mLoopRotarySwitchView.setR(width/3)
                .setAutoRotation(true)
                .setAutoRotationTime(3000L);
        
        mLoopRotarySwitchView.setOnItemSelectedListener(this);
        mLoopRotarySwitchView.setOnLoopViewTouchListener(this);
        mLoopRotarySwitchView.setOnLoopItemClickListener(this);
        
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        adapter = new DonateAdapter(MoreActivity.this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        donateViewDialog = new DonateDialogView(MoreActivity.this, R.style.setting_dialog);
        donateViewDialog.setListener(this);
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Stays visible until the WHAT_GET_CONTENT reply hides it.
        loadingView.setVisibility(View.VISIBLE);
        // Any earlier load is cancelled so that only one content request runs at a time.
        cancelThread(syncThread);
        // Only the first 20 donation rows are requested.
        syncThread = new StringSyncThread(handler, "/book/donate/" + bookId + "?pageSize=20", WHAT_GET_CONTENT);
        syncThread.execute();
    }

    /**
     * 处理回调消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Dismissed before the destroyed check so that the progress dialog never outlives the
        // request, even after teardown.
        if (pd != null) {
            pd.dismiss();
        }
        // Once the activity is destroyed, no views are touched and super.handleMessage is not
        // called.
        if (onDestory) {
            return false;
        } else {
            String str = (String) msg.obj;
            JSONObject json = JsonUtil.getJSONObject(str);
            String message = JsonUtil.getString(json, "message");
            switch (msg.what) {
            case WHAT_GET_CONTENT:
                loadingView.setVisibility(View.INVISIBLE);
                boolean result = JsonUtil.getBoolean(json, "result");
                if (result) {
                    errorView.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    // 底部打赏列表
                    JSONArray jsonArray = JsonUtil.getJSONArray(json, "donatelist");
                    // Rows are appended to whatever list already holds; a null or empty array
                    // leaves it unchanged.
                    if (null != jsonArray && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(JsonUtil.getJSONObject(jsonArray, i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // 数量
                    if (null != textView_num_tuijian) {
                        textView_num_tuijian.setText(JsonUtil.getString(json, "totalSupport"));
                    }
                    if (null != textView_num_zuanshi) {
                        textView_num_zuanshi.setText(JsonUtil.getString(json, "monthMonthly"));
                    }
                    if (null != textView_num_pengchang) {
                        textView_num_pengchang.setText(JsonUtil.getString(json, "totalDonate"));
                    }
                    // Stored so that a later openDoanteDialog can show the current balance.
                    money = JsonUtil.getInt(json, "money");
                } else {
                    // The error view's refresh action calls clickRefresh, which repeats loadData.
                    errorView.setVisibility(View.VISIBLE);
                }
                break;
            case WHAT_BOOK_VOTE_SUPPORT:
                boolean resultSupport = JsonUtil.getBoolean(json, "result");
                if (resultSupport) {
                    if (null != textView_num_tuijian) {
                        // On success the reply's message field is displayed as the new support
                        // count.
                        textView_num_tuijian.setText(message);
                    }
                    Toast.makeText(ReaderApplication.getContext(), "投票成功", Toast.LENGTH_SHORT).show();
                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = "操作失败，请稍后重试";
                    }
                    Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            case WHAT_BOOK_PENG_CHAHNG:
                boolean resultDonate = JsonUtil.getBoolean(json, "result");
                if (resultDonate) {
                    int totalDonate = JsonUtil.getInt(json, "totalDonate");
                    // The donation row is read from the key "doante" exactly as spelled here.
                    JSONObject donate = JsonUtil.getJSONObject(json, "doante");
                    if (null != textView_num_pengchang) {
                        textView_num_pengchang.setText(String.valueOf(totalDonate));
                    }
                    if (null != donateDialog) {
                        donateDialog.dismiss();
                    }
                    Toast.makeText(ReaderApplication.getContext(), "打赏成功", Toast.LENGTH_SHORT).show();
                    // Inserted at the top so the user's own donation appears first.
                    list.add(0, donate);
                    adapter.notifyDataSetChanged();
                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = "操作失败，请稍后重试";
                    }
                    Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            // Posted locally by onActivityResult rather than by a request; arg1 carries the dialog
            // type.
            case WHAT_OPEN_DONATE:
                openDoanteDialog(msg.arg1);
                break;
            case WHAT_BOOK_VOTE_MONTHLY:
                message = JsonUtil.getString(json, "message");
                if (JsonUtil.getBoolean(json, "result")) {
                    if (null != textView_num_zuanshi) {
                        textView_num_zuanshi.setText(message);
                    }
                    Toast.makeText(ReaderApplication.getContext(), "投票成功", Toast.LENGTH_SHORT).show();
                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = "操作失败，请稍后重试";
                    }
                    Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // The base class handles the message after the switch has dispatched on it.
            return super.handleMessage(msg);
        }
    }

    /**
     * The override has an empty body and does not call super, so no instance state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        // The only action here is a toast when there is no network.
        if (!ReaderApplication.getInstance().isNetworkConnected()) {
            Toast.makeText(ReaderApplication.getContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 投票
     */
    private void vote(int what) {
        // Cancels the previous vote so that two votes never run at once.
        cancelThread(voteSyncThread);
        // WHAT_BOOK_VOTE_SUPPORT maps to the SUPPORT type, and any other code maps to MONTHLY.
        int type = getVoteType(what == WHAT_BOOK_VOTE_SUPPORT);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        voteSyncThread = new StringSyncThread(handler, Constants.ANDROID_URL_VOTE + "/" + bookId, what, params);
        voteSyncThread.execute(EnumMethodType.POST);
        // Cancelable progress dialog, closed by handleMessage when the reply arrives.
        pd = ProgressDialog.show(MoreActivity.this, getString(R.string.dialog_title), getString(R.string.vote_waiting), true, true);
    }

    private int getVoteType(boolean support) {
        return support ? EnumBookVoteType.SUPPORT.getValue() : EnumBookVoteType.MONTHLY.getValue();
    }

    /**
     * 显示打赏对话框，未登录时先去登录
     */
    public void openDoanteDialog(int dType) {
        // A user id of 0 means not logged in; dType goes to the login screen so that it can be
        // handed back in the result.
        if (ReaderApplication.getInstance().getMyUserId() == 0) {
            Intent intent = new Intent(MoreActivity.this, UserLoginActivity.class);
            intent.putExtra("dType", dType);
            startActivityForResult(intent, GO_TO_LOGIN);
        } else {
            donateDialog = new DonateDialog(MoreActivity.this, R.style.setting_dialog);
            donateDialog.setListener(MoreActivity.this);
            // Negative types are clamped to 0, so the first option is selected.
            if (dType <= 0) {
                dType = 0; // 默认第一个
            }
            donateDialog.setType(dType);
            donateDialog.setMoney(money);
            donateDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 from login carries the balance and the requested type; the dialog is
        // reopened through the handler, so it opens on a later pass of the main loop.
        if (resultCode == 1) {
            money = data.getIntExtra("money", 0);
            int dType = data.getIntExtra("dType", 0);
            Message msg = handler.obtainMessage();
            msg.what = WHAT_OPEN_DONATE;
            msg.arg1 = dType;
            msg.sendToTarget();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count in position, e.g. with one header a tap on position 1 maps to list
        // index 0, and a tap on the header gives -1 and is ignored.
        int itemPosition = position - listView.getHeaderViewsCount();
        if (itemPosition < 0 || itemPosition > list.size()) {
            return;
        }

        // The dialog is filled with the tapped donation row before it is shown.
        donateViewDialog.setData(list.get(itemPosition));
        donateViewDialog.show();
    }
    
    /**
     * 【赠送】取消赠送
     */
    @Override
    public void close() {
        if (null != donateViewDialog) {
            donateViewDialog.dismiss();
        }
    }

    /**
     * 【赠送】点击要赠送
     */
    @Override
    public void goDonate() {
        // Dismisses the detail dialog and opens the donate dialog preset to the tapped row's type.
        if (null != donateViewDialog) {
            donateViewDialog.dismiss();
            int type = JsonUtil.getInt(donateViewDialog.getData(), "type");
            openDoanteDialog(type);
        }
    }

    /**
     * 【赠送】赠送条目
     */
    @Override
    public void doDonate(int type, int count, String content) {
        // The progress dialog appears before the request and closes when the WHAT_BOOK_PENG_CHAHNG
        // reply arrives.
        pd = ProgressDialog.show(MoreActivity.this, getString(R.string.dialog_title), getString(R.string.vote_waiting), true, true);
        cancelThread(pengchangSyncThread);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("count", count);
        params.put("content", content);
        // POSTs to the same path that loadData reads from, with type, count and content as the
        // body.
        pengchangSyncThread = new StringSyncThread(handler, "/book/donate/" + bookId, WHAT_BOOK_PENG_CHAHNG, params);
        pengchangSyncThread.execute(EnumMethodType.POST);
    }

    /**
     * 【打赏】去充值
     */
    @Override
    public void goPay() {
        // Moves to the recharge screen only while a donate dialog exists, closing that dialog
        // first.
        if (null != donateDialog) {
            donateDialog.dismiss();
            startActivity(new Intent(MoreActivity.this, MoneyActivity.class));
        }
    }

    @Override
    public void clickRefresh() {
        loadData();
    }

    @Override
    public void onItemClick(int position, View view) {
        // Views are matched by reference to the pages added in onCreate; any other view does
        // nothing.
        if(view == view_monthly){
            vote(WHAT_BOOK_VOTE_MONTHLY);
        }else if(view == view_support){
            vote(WHAT_BOOK_VOTE_SUPPORT);
        }else if(view == view_donate){
            // The donate page opens the dialog with type 0, the first option.
            openDoanteDialog(0);
        }
    }
    
    /**
     * Carousel selection changes trigger no action.
     */
    @Override
    public void selected(int position, View view) {
        
    }
    
    /**
     * Raw touches on the carousel are ignored.
     */
    @Override
    public void onTouch(MotionEvent event) {
        
    }
}
