/*
 * Reuses the forgot-password flow to bind a phone. The overrides swap the layout, title, code
 * purpose and submit path, and onSubmitSuccess records the bound phone before closing.
 */
package com.solviro.reader.activity.userinfo;

import com.solviro.reader.R;
import com.solviro.reader.activity.setting.user.PasswordForgetActivity;
import com.solviro.reader.model.service.ConfigService;

/**
 * 游客绑定手机：手机号、验证码和密码，绑定后即为手机账号。Answers RESULT_OK once bound.
 */
public class BindPhoneActivity extends PasswordForgetActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bind_phone;
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.user_info_bind_phone);
	}

	@Override
	protected String getCodeFrom() {
		return "bind";
	}

	@Override
	protected String getSubmitPath() {
		return "/accounts/bind/mobile";
	}

	@Override
	protected void onSubmitSuccess() {
		// Marks in config that a phone is now bound and calls setVisitorLoginInfo(false) before
		// handing back RESULT_OK.
		ConfigService.saveValue("phoneNum", true);
		setVisitorLoginInfo(false);
		showMessage("绑定成功");
		setResult(RESULT_OK);
		finish();
	}
}
