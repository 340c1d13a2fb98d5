/*
 * Logs a user in with an email or phone number and a password, and links to the password-reset and
 * phone-registration screens. A login click validates the fields, shows a cancelable progress
 * dialog and calls login(), which encrypts both values with RSACodeHelper and posts them on a
 * LoginSyncThread. A web-login result instead sends a GET to the URL it carries. Replies reach
 * handleMessage, which dismisses the dialog, drops everything after a cancel, and on success calls
 * setNormLogin and finishes the activity with the money value. Progress show and hide requests
 * travel through the same handler, so the cancel flag gates them too.
 */
package com.solviro.reader.activity.setting.user;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.common.thread.LoginSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.RSACodeHelper;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.Validation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 黑岩 登陆页面
 */
public class SolviRoLoginFragment extends BaseFragment implements
        View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Used both as the request code and the expected result code; onActivityResult acts only when
     * both match.
     */
    public static final int WEB_LOGIN = 1000;

    /**
     * When both codes match, registration has succeeded and the whole login activity is closed.
     */
    public static final int REQUEST_CODE_REGISTER_PHONE = 1001;

    // 显示连接等待框的消息
    private static final int WHAT_SHOW_PROGRESS = 10;
    // 隐藏连接等待框的消息
    private static final int WHAT_HIDE_PROGRESS = 11;

    /**
     * Accepts an email or a phone number; it is prefilled with the value that login() last saved
     * under "email".
     */
    private TextView emailText;

    private TextView passwordText;

    /**
     * Set when the user cancels the progress dialog. While it is set, handleMessage drops
     * everything; login() and the web-login result reset it.
     */
    private boolean cancel;

    /**
     * Replaced on each login click and each WHAT_SHOW_PROGRESS; handleMessage dismisses the
     * current one on every message.
     */
    private ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solviro_login, container, false);
        emailText = (TextView) view.findViewById(R.id.email);
        //返显邮箱或者手机
        emailText.setText(ConfigService.getStringValue("email"));
        passwordText = (TextView) view.findViewById(R.id.password);

        View loginView = view.findViewById(R.id.login_button);
        // The fragment handles all three clicks itself, and onClick tells them apart by view id.
        loginView.setOnClickListener(this);
        //忘记密码页面
        View forgetPassWordPageView=view.findViewById(R.id.text_password_forget);
        forgetPassWordPageView.setOnClickListener(this);
        //注册页面
        View registerPageView=view.findViewById(R.id.register_phone);
        registerPageView.setOnClickListener(this);
        //监听软键盘高度
        addKeyboardListener();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (WEB_LOGIN == requestCode && resultCode == WEB_LOGIN) {
            // As in login(): a password login cancelled before must not drop this reply.
            cancel = false;
            // Posted after cancel is reset, because handleMessage drops every message while cancel
            // is true.
            showLoading();
            // Relies on the returning activity sending an intent with a "key" extra that holds the
            // login URL.
            String url = data.getStringExtra("key");
            syncThread = new LoginSyncThread(handler, url);
            syncThread.execute(EnumMethodType.GET);
        }
        if(REQUEST_CODE_REGISTER_PHONE==requestCode&&resultCode==REQUEST_CODE_REGISTER_PHONE){
            getActivity().finish();
        }
    }

    /**
     * 添加键盘高度监听**
     */
    private void addKeyboardListener(){
        if(getActivity()==null){
            return;
        }
        //获取window根视图
        final View root=getActivity().getWindow().getDecorView();
        if(root==null){
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                //计算Activity视图可见高度
                Rect r = new Rect();
                // r.bottom is the lower edge of the visible area; for example, a 1920 px root with
                // a visible bottom of 1100 gives a difference of 820.
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                //如果高度差大于100，说明软键盘已经显示出来
                if (heightDifference > 100) {
                    //虚拟键盘的高度(大于20版本加入虚拟导航键高度)
                    int softButtonsHeight=0;
                    // The navigation bar height is subtracted only from API 20 up; below that the
                    // full difference counts as keyboard.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        softButtonsHeight =getSoftButtonsBarHeight();
                    }
                    // Continuing the example, 820 minus a 120 px bar gives 700 as the keyboard
                    // height.
                    heightDifference=heightDifference-softButtonsHeight;
                    System.out.println("--->键盘弹起, 高度="+heightDifference);
                    //警告提示
                    if(heightDifference<0)
                    {
                        LogUtil.logw("", "警告：键盘高度获取结果为 "+heightDifference);
                    }
                    //储存
                    if(heightDifference>0) {
                        // Each layout pass with the keyboard up overwrites the stored value; zero
                        // or negative results are never stored.
                        ConfigService.saveValue("config_soft_input_height", heightDifference);
                    }
                }
            }});

    }
    /**
     * 获取虚拟导航键栏的高度**
     * @return 虚拟按键栏高度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        int result=0;
        if(getActivity()==null){
            result=DensityUtil.dip2px(getActivity(),40);
        }else {
            // The bar height is the gap between the real display height and the usable height.
            DisplayMetrics metrics = new DisplayMetrics();
            //这个方法获取可能不是真实屏幕的高度
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            //获取当前屏幕的真实高度
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            // For example, a real height of 1920 and a usable height of 1800 give 120; if the two
            // are equal, the result is 0.
            if (realHeight > usableHeight) {
                result= realHeight - usableHeight;
            } else {
                result=0;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Checked before the id dispatch, so the reset and register links are blocked offline too.
        if (!isNetworkConnected()) {
            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (R.id.login_button == v.getId()) {
            String email = emailText.getText().toString();
            String password = passwordText.getText().toString();
            // Checks run in order (empty field, neither email nor phone, empty password); the
            // first failure focuses its field and stops.
            if (email == null || "".equals(email)) {
                emailText.requestFocus();
                Toast.makeText(getActivity(), R.string.please_input_email_or_phone,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!Validation.emailCheck(email)&&!Validation.mobileCheck(email)) {
                emailText.requestFocus();
                Toast.makeText(getActivity(), R.string.please_input_email_or_phone_error,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (password == null || "".equals(password)) {
                passwordText.requestFocus();
                Toast.makeText(getActivity(), R.string.please_input_password,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Cancelable, with this fragment as its OnCancelListener, so backing out calls
            // onCancel.
            pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title),
                    getString(R.string.login_waiting), true, true, this);
            login(email, password);
        }else if(v.getId()==R.id.text_password_forget){
            //忘记密码
            Intent toForgetPageIntent=new Intent();
            toForgetPageIntent.setClass(getActivity(),PasswordForgetActivity.class);
            startActivity(toForgetPageIntent);
        }else if(v.getId()==R.id.register_phone){
            //注册页面
            Intent registerIntent=new Intent();
            registerIntent.setClass(getActivity(),RegisterPhoneActivity.class);
            // Started for a result so that a successful registration can close this activity.
            startActivityForResult(registerIntent,REQUEST_CODE_REGISTER_PHONE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (onDestory)
        {
            return false;
        }
        // Runs before the cancel check, so a dialog still showing is closed even for replies that
        // are then dropped.
        if (pd != null)
        {
            pd.dismiss();
        }
        if (cancel)
        {
            return false;
        }
        if(msg.what == WHAT_SHOW_PROGRESS){
            //显示进度
            pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title),
                    getString(R.string.login_waiting), true, true, this);
            // The dialog for a web login cannot be cancelled, unlike the one opened by the login
            // click.
            pd.setCancelable(false);
            return false;
        }else if(msg.what == WHAT_HIDE_PROGRESS) {
            //关闭进度
            return false;
        }
        String result = (String) msg.obj;

        // A null body means no usable server reply.
        if (result == null)
        {
            if(isAdded()) {
                Toast.makeText(getActivity(), R.string.network_server_fail, Toast.LENGTH_SHORT).show();
            }
            return false;
        } else
        {
            JSONObject resultJsonObject = JsonUtil.getJSONObject(result);
            // 后台返回的错误提示信息
            String message = JsonUtil.getString(resultJsonObject, "message");
            // Read before the success check; only the success path passes it on, to finishMe.
            int money = JsonUtil.getInt(resultJsonObject, "money");
            if (JsonUtil.getBoolean(resultJsonObject, "result")) { // 如果有值,说明登录成功
                // setNormLogin is given the whole reply object.
                setNormLogin(resultJsonObject);
                finishMe(money);
            } else { // 登录失败
                showErrorLogin(message);
            }
        }
        return true;
    }

    // 显示后台错误
    private void showErrorLogin(String message)
    {
        // Falls back to a fixed text when the server sends no message.
        if(StringUtil.strIsNull(message)){
            message="登录失败";
        }
        if(isAdded()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
        // Posts WHAT_HIDE_PROGRESS; the dialog is dismissed when the handler receives it.
        hideLoading();
    }

    /**
     * 提交加密后的账号和密码
     *
     * @param email
     * @param password
     */
    public void login(String email, String password)
    {
        cancel = false;
        Map<String, Object> params = new HashMap<>();
        // A new helper is made and initKey is called on every login, before either value is
        // encrypted.
        RSACodeHelper rsaCodeHelper = new RSACodeHelper();
        rsaCodeHelper.initKey();
        params.put("email", rsaCodeHelper.encrypt(email));
        params.put("password", rsaCodeHelper.encrypt(password));
        syncThread = new LoginSyncThread(handler, "/accounts/login/encode", params);
        syncThread.execute(EnumMethodType.POST);
        // Saved as soon as the request is sent, whether or not the login then succeeds.
        ConfigService.saveValue("email", email);
    }

    private void finishMe(int money)
    {
        // peekDecorView returns null if no decor view exists yet, in which case the keyboard is
        // not hidden.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null)
        {
            InputMethodManager inputmanger = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        //带着+money
        Intent it = new Intent();
        it.putExtra("money", money);
        // dType is copied from the intent that started the activity, with 0 when it is absent.
        it.putExtra("dType",
                getActivity().getIntent().getIntExtra("dType", 0));
        // The result code 1 tells the caller that the login succeeded, and the money and dType
        // extras go with it.
        getActivity().setResult(1, it);
        getActivity().finish();
    }

    public void onCancel(DialogInterface dialog)
    {
        // The flag is set before the thread is cancelled, so any message that still arrives is
        // dropped.
        cancel = true;
        cancelThread(syncThread);
    }

    private void showLoading()
    {
        // Routed through the handler so the dialog is shown in handleMessage, under the same
        // onDestory and cancel checks as the replies.
        Message msg = handler.obtainMessage();
        msg.what = WHAT_SHOW_PROGRESS;
        msg.sendToTarget();
    }

    private void hideLoading()
    {
        Message msg = handler.obtainMessage();
        msg.what = WHAT_HIDE_PROGRESS;
        msg.sendToTarget();
    }
}
