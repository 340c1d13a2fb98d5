/*
 * Changes the password of the signed-in account. The click validates both fields and posts them
 * encrypted through a StringSyncThread. handleMessage then reads the reply and closes the screen
 * on success, with a progress dialog covering the time in between.
 */
package com.solviro.reader.activity.userinfo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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
 * 修改密码：原密码和新密码
 */
public class PasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText oldView;
	private EditText newView;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_password);
		setToolBarHeight(findViewById(R.id.root), findViewById(R.id.toolbar), getString(R.string.user_info_password));
		oldView = (EditText) findViewById(R.id.password_old);
		newView = (EditText) findViewById(R.id.password_new);
		findViewById(R.id.password_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both values are trimmed, so spaces around a password are never sent.
		String oldPassword = oldView.getText().toString().trim();
		String password = newView.getText().toString().trim();
		// The old password only has to be non-empty, while the new one must pass pwdCheck. The
		// first failing check shows its message and nothing is sent.
		if (StringUtil.strIsNull(oldPassword)) {
			showMessage(getString(R.string.please_input_password));
		} else if (!Validation.pwdCheck(password)) {
			showMessage(getString(R.string.validate_pwd_failed));
		} else {
			// One helper, set up by initKey, encrypts both passwords before they go into the
			// request.
			RSACodeHelper rsaCodeHelper = new RSACodeHelper();
			rsaCodeHelper.initKey();
			Map<String, Object> params = new HashMap<>();
			params.put("oldPassword", rsaCodeHelper.encrypt(oldPassword));
			params.put("password", rsaCodeHelper.encrypt(password));
			// Request id 0 is used because this screen sends only one kind of request, so
			// handleMessage does not check msg.what.
			syncThread = new StringSyncThread(handler, "/accounts/modifyPassword", 0, params);
			syncThread.execute(EnumMethodType.POST);
			pd = ProgressDialog.show(this, getString(R.string.dialog_title), getString(R.string.vote_waiting));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A reply that arrives after destroy is ignored, so no toast or finish runs on a screen
		// that is gone.
		if (onDestory) {
			return false;
		}
		if (pd != null) {
			pd.dismiss();
		}
		JSONObject json = JsonUtil.getJSONObject((String) msg.obj);
		if (JsonUtil.getBoolean(json, "result")) {
			showMessage("密码修改成功");
			finish();
		} else {
			String message = JsonUtil.getString(json, "message");
			showMessage(StringUtil.strIsNull(message) ? getString(R.string.network_server_fail) : message);
		}
		return true;
	}

	private void showMessage(String msg) {
		Toast.makeText(ReaderApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
