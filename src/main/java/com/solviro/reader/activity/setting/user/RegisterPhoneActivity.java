/*
 * Drives phone-number registration in two server round trips: the user first requests an SMS
 * verification code, then submits phone, code and password. Both requests run on a
 * StringSyncThread that posts its JSON reply back to handleMessage. There, the what value (fetch
 * or register) and the reply's boolean "result" pick a success or failure handler. The register
 * button stays disabled until a code request succeeds, and sendRegister refuses to submit until
 * sendBtnEnable has been set by a code request. A successful registration stores the login through
 * setNormLogin, sets RESULT_CODE_REGISTER_PHONE and finishes the activity.
 */
package com.solviro.reader.activity.setting.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.RSACodeHelper;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.Validation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterPhoneActivity extends BaseFragmentActivity implements DialogInterface.OnCancelListener, View.OnClickListener{

    /**
     * Result code handed back to the caller only after a successful registration, just before
     * finish.
     */
    public static final int RESULT_CODE_REGISTER_PHONE = 1001;

    private EditText phoneNumView;
    private EditText codeNumView;
    private EditText passView;
    private TextView fetchPhoneCodeBtn;
    private TextView registerSendBtn;

    /**
     * Message what values that tag which request a handler reply belongs to; handleMessage
     * switches on them.
     */
    private static final int WHAT_FETCH_CODE = 1;
    private static final int WHAT_REGISTER_SEND = 2;

    /**
     * Holds the register request, kept apart from the base-class syncThread that carries the code
     * request.
     */
    private StringSyncThread syncRegisterThread;
    /**
     * Progress dialog shown when either request starts and dismissed in handleMessage once its
     * reply arrives.
     */
    private ProgressDialog pd;

    private String phoneNum;
    private String codeNum;
    private String password;

    /**
     * Gate for sendRegister. It becomes true as soon as a code request is dispatched and again
     * when that request succeeds; no shown code sets it back to false.
     */
    private boolean sendBtnEnable = false; // 发送按钮是否可以点击


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);

        setContentView(R.layout.activity_register_phone);

        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, getString(R.string.register_phone));

        initViews();
    }


    private void initViews() {
        phoneNumView = (EditText) findViewById(R.id.register_phone);
        codeNumView = (EditText) findViewById(R.id.register_verify);
        passView = (EditText) findViewById(R.id.register_pass);
        fetchPhoneCodeBtn = (TextView) findViewById(R.id.register_get_code);
        registerSendBtn = (TextView) findViewById(R.id.register_btn);

        fetchPhoneCodeBtn.setOnClickListener(this);
        registerSendBtn.setOnClickListener(this);

        // Registration cannot be pressed until a verification code has been requested
        // successfully; the empty text keeps the default label.
        setRegisterSendBtnAble(false, "");
    }

    // 6. 注册发送 按钮是否可用
    private void setRegisterSendBtnAble(boolean isEnabled, String btnText) {
        registerSendBtn.setEnabled(isEnabled);
        // A null or empty label falls back to the default register text, so callers pass "" to
        // keep it.
        registerSendBtn.setText(StringUtil.strIsNull(btnText) ? "注册" : btnText);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels the base-class syncThread, which is where the verification-code request is
        // stored.
        cancelThread(syncThread);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After the activity is torn down, the reply is dropped and false is returned so no view
        // is touched.
        if (onDestory) return false;
        // The thread delivers the raw JSON response string in msg.obj; the "result" flag decides
        // success for both request types.
        String key = (String) msg.obj;
        JSONObject json = JsonUtil.getJSONObject(key);

        switch (msg.what) {
            case WHAT_FETCH_CODE:
                if (JsonUtil.getBoolean(json, "result")) {
                    onFetchCodeSuccess();
                } else {
                    onFetchCodeFailed(json);
                }
                break;
            case WHAT_REGISTER_SEND:
                if (JsonUtil.getBoolean(json, "result")) {
                    onRegisterSendSuccess(json);
                } else {
                    onRegisterSendFailed(json);
                }
                break;
            default:
                break;
        }
        // Runs after either branch; pd was assigned by the fetch or register call that started
        // this request.
        pd.dismiss();
        return true;
    }


    // 1. 请求验证码 成功
    private void onFetchCodeSuccess() {
        setRegisterSendBtnAble(true, "");
        sendBtnEnable = true;

        // The code button stays locked for the 60-second countdown, so codes cannot be requested
        // back to back.
        fetchPhoneCodeBtn.setClickable(false);
        fetchPhoneCodeBtn.setText("60秒");

        // Ticks every 1000 ms over 60000 ms, and the label shows whole seconds left. For example,
        // 42,700 ms remaining shows 42 because of integer division.
        CountDownTimer countDownTimer = new CountDownTimer(60*1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                //时时刷新
                fetchPhoneCodeBtn.setText("还有" + millisUntilFinished / 1000L + "秒");
            }

            @Override
            public void onFinish() {
                // Unlocks the code button when the countdown ends.
                setFetchPhoneCodeBtnEnable();
            }
        };
        countDownTimer.start();
    }

    // 3. 设置 获取验证码 按钮可点击
    private void setFetchPhoneCodeBtnEnable() {
        // Restores the label and clickability; this runs both when the countdown ends and when
        // registration is submitted.
        fetchPhoneCodeBtn.setText(R.string.register_get_code);
        fetchPhoneCodeBtn.setClickable(true);
    }


    private void onFetchCodeFailed(JSONObject json) {
        showError(json);
    }


    private void onRegisterSendSuccess(JSONObject json) {
        // setNormLogin records the logged-in state from the server reply before the result is set
        // and the screen closes.
        showMessage("注册成功");
        setNormLogin(json);
        setResult(RESULT_CODE_REGISTER_PHONE);
        finish();
    }

    private void onRegisterSendFailed(JSONObject json) {
        showError(json);
    }


    private void showMessage(String msg) {
        Toast.makeText(ReaderApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    // 7. 获取到服务器错误信息
    private void showError(JSONObject json) {
        // Errors whose message is blank or missing produce no toast at all.
        String msg = JsonUtil.getString(json, "message");
        if (StringUtil.strNotNull(msg)) {
            showMessage(msg);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_code:
                fetchVerifyCode();
                break;
            case R.id.register_btn:
                sendRegister();
                break;
            default:
                break;
        }
    }


    // 5. 获取验证码
    private void fetchVerifyCode() {
        // Trimmed before validation, so surrounding spaces never make a valid number fail.
        String phone = phoneNumView.getText().toString().trim();

        // 手机号码验证
        if (!Validation.mobileCheck(phone)) {
            showMessage(getString(R.string.please_write_right_phone_num));
        } else {
            // A fresh helper is created and initialised for each request, and the phone number is
            // sent encrypted.
            RSACodeHelper rsaCodeHelper = new RSACodeHelper();
            rsaCodeHelper.initKey();

            Map<String, Object> params = new HashMap<>();
            params.put("mobile", rsaCodeHelper.encrypt(phone));
            params.put("from", "sign");
            // Stored in the base-class syncThread so onCancel can stop it; the reply comes back
            // through handler tagged WHAT_FETCH_CODE.
            syncThread = new StringSyncThread(handler, "/mobile/send", WHAT_FETCH_CODE, params);
            syncThread.execute(EnumMethodType.POST);
            // Set when the request is dispatched, before the server answers, so registration can
            // be attempted even if that reply reports failure.
            sendBtnEnable = true;
            pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
        }
    }


    // 8. 提交注册信息
    private void sendRegister() {
        // Blocks submission until a code has been requested at least once in this activity.
        if (!sendBtnEnable) {
            showMessage(getString(R.string.please_get_code_first));
        } else {
            phoneNum = phoneNumView.getText().toString().trim();
            codeNum = codeNumView.getText().toString().trim();
            password = passView.getText().toString().trim();

            // Checks run in the order code, phone, password, and only the first failure is
            // reported.
            if (StringUtil.strIsNull(codeNum)) {
                showMessage(getString(R.string.please_input_code));
            } else if (!Validation.telCheck(phoneNum)) {
                showMessage(getString(R.string.validate_phone_failed));
            } else if (!Validation.pwdCheck(password)) {
                showMessage(getString(R.string.validate_pwd_failed));
            } else {
                Map<String, Object> params = new HashMap<>();
                RSACodeHelper rsaCodeHelper = new RSACodeHelper();
                rsaCodeHelper.initKey();

                // Phone and password are encrypted, while the verification code is sent as typed.
                params.put("mobile", rsaCodeHelper.encrypt(phoneNum));
                params.put("password", rsaCodeHelper.encrypt(password));
                params.put("code", codeNum);
                syncRegisterThread = new StringSyncThread(handler, "/accounts2/register/encode", WHAT_REGISTER_SEND, params);
                syncRegisterThread.execute(EnumMethodType.POST);

                // Re-enables the code button as soon as registration is submitted.
                setFetchPhoneCodeBtnEnable();
                pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
            }
        }
    }



}
