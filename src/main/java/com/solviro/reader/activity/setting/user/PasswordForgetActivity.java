/*
 * Runs a two-step phone flow. fetchVerifyCode asks the server to text a code, and only after the
 * server reports success can sendReset post the phone, code and new password. Both requests go
 * through a StringSyncThread and come back to handleMessage, told apart by request id, with a
 * progress dialog covering the wait. Layout, title, code purpose, submit path and the success
 * action are protected hooks, so a subclass reuses the whole flow for another server action.
 */
package com.solviro.reader.activity.setting.user;

import android.app.ProgressDialog;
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

/**
 * 忘记密码：用手机验证码设置新密码。BindPhoneActivity takes the same steps to bind a phone.
 */
public class PasswordForgetActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * These are the request ids given to StringSyncThread and matched against msg.what in
	 * handleMessage.
	 */
	private static final int WHAT_FETCH_CODE = 1;
	private static final int WHAT_RESET = 2;

	private EditText phoneView;
	private EditText codeView;
	private EditText passView;
	private TextView fetchCodeBtn;

	/**
	 * This is set only when a code request succeeds and is never cleared. One success therefore
	 * unlocks submitting for the rest of this screen's life.
	 */
	private boolean codeSent;
	private CountDownTimer countDownTimer;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(getLayoutId());
		setToolBarHeight(findViewById(R.id.root), findViewById(R.id.toolbar), getTitleText());

		phoneView = (EditText) findViewById(R.id.phone_num);
		codeView = (EditText) findViewById(R.id.phone_code);
		passView = (EditText) findViewById(R.id.phone_pass);
		fetchCodeBtn = (TextView) findViewById(R.id.phone_get_code);
		fetchCodeBtn.setOnClickListener(this);
		findViewById(R.id.phone_btn).setOnClickListener(this);
	}

	protected int getLayoutId() {
		return R.layout.activity_password_forget;
	}

	protected String getTitleText() {
		return getString(R.string.password_forget_title);
	}

	/** The "from" of the SMS code request. */
	protected String getCodeFrom() {
		return "forget";
	}

	protected String getSubmitPath() {
		return "/accounts/password/forget";
	}

	protected void onSubmitSuccess() {
		showMessage("密码已重置，请重新登录");
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so its ticks no longer write to the button of a destroyed screen.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.phone_get_code) {
			fetchVerifyCode();
		} else {
			sendReset();
		}
	}

	// 获取验证码
	private void fetchVerifyCode() {
		String phone = phoneView.getText().toString().trim();
		if (!Validation.mobileCheck(phone)) {
			showMessage(getString(R.string.please_write_right_phone_num));
			return;
		}
		// The phone number is sent RSA-encrypted, and initKey must run before encrypt is used.
		RSACodeHelper rsaCodeHelper = new RSACodeHelper();
		rsaCodeHelper.initKey();
		Map<String, Object> params = new HashMap<>();
		params.put("mobile", rsaCodeHelper.encrypt(phone));
		params.put("from", getCodeFrom());
		syncThread = new StringSyncThread(handler, "/mobile/send", WHAT_FETCH_CODE, params);
		syncThread.execute(EnumMethodType.POST);
		pd = ProgressDialog.show(this, getString(R.string.dialog_title), getString(R.string.vote_waiting));
	}

	// 提交手机号、验证码和密码
	private void sendReset() {
		String phone = phoneView.getText().toString().trim();
		String code = codeView.getText().toString().trim();
		String password = passView.getText().toString().trim();
		// The checks run in this order and stop at the first failure, so only one message shows.
		// The code field only has to be non-empty here; the server judges whether it is right.
		if (!codeSent) {
			showMessage(getString(R.string.please_get_code_first));
		} else if (StringUtil.strIsNull(code)) {
			showMessage(getString(R.string.please_input_code));
		} else if (!Validation.telCheck(phone)) {
			showMessage(getString(R.string.validate_phone_failed));
		} else if (!Validation.pwdCheck(password)) {
			showMessage(getString(R.string.validate_pwd_failed));
		} else {
			RSACodeHelper rsaCodeHelper = new RSACodeHelper();
			rsaCodeHelper.initKey();
			Map<String, Object> params = new HashMap<>();
			params.put("mobile", rsaCodeHelper.encrypt(phone));
			params.put("code", code);
			params.put("password", rsaCodeHelper.encrypt(password));
			syncThread = new StringSyncThread(handler, getSubmitPath(), WHAT_RESET, params);
			syncThread.execute(EnumMethodType.POST);
			pd = ProgressDialog.show(this, getString(R.string.dialog_title), getString(R.string.vote_waiting));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// After destroy the reply is dropped and false is returned, so no dialog, toast or finish
		// touches a screen that is gone.
		if (onDestory) {
			return false;
		}
		// The dialog closes for every reply, success or not, before the body is read.
		if (pd != null) {
			pd.dismiss();
		}
		JSONObject json = JsonUtil.getJSONObject((String) msg.obj);
		boolean result = JsonUtil.getBoolean(json, "result");
		String message = JsonUtil.getString(json, "message");
		switch (msg.what) {
		case WHAT_FETCH_CODE:
			if (result) {
				codeSent = true;
				startCountDown();
			} else {
				// When the server gives no message, a generic server-failure text is shown
				// instead.
				showMessage(StringUtil.strIsNull(message) ? getString(R.string.network_server_fail) : message);
			}
			break;
		case WHAT_RESET:
			if (result) {
				onSubmitSuccess();
			} else {
				showMessage(StringUtil.strIsNull(message) ? getString(R.string.network_server_fail) : message);
			}
			break;
		default:
			break;
		}
		return true;
	}

	// 验证码按钮倒计时60秒
	private void startCountDown() {
		fetchCodeBtn.setClickable(false);
		// Counts down 60 000 ms in 1 000 ms steps. The label shows whole seconds left, so 45 500
		// ms reads as 45. The button stays unclickable until onFinish restores its text and click.
		countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				fetchCodeBtn.setText("还有" + millisUntilFinished / 1000L + "秒");
			}

			@Override
			public void onFinish() {
				fetchCodeBtn.setText(R.string.register_get_code);
				fetchCodeBtn.setClickable(true);
			}
		};
		countDownTimer.start();
	}

	protected void showMessage(String msg) {
		Toast.makeText(ReaderApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
