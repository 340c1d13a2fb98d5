/*
 * Opens the lottery page in the inherited web view. The page URL is the "url" extra plus a key
 * made by RSA-encrypting the user id and the device info.
 */
package com.solviro.reader.activity.lottery;

import android.os.Bundle;

import com.solviro.reader.R;
import com.solviro.reader.activity.setting.WebActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.RSACodeHelper;

public class LotteryActivity extends WebActivity {
	private String loadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that loadUrl is already built when the inherited creation
		// code runs.
		init();
		super.onCreate(savedInstanceState);
		setToolBarTitle(getString(R.string.title_activity_lottery));
	}
	
	private void init() {
		Bundle bundle = getIntent().getExtras();
		
		ReaderApplication app = ReaderApplication.getInstance();
		String device = app.getDeviceInfo();
		int userId = app.getMyUserId();
		RSACodeHelper rsaCodeHelper = new RSACodeHelper();
		rsaCodeHelper.initKey();
		// The plain text is the user id and the device string joined by "#", and the encrypted
		// result becomes the key query parameter.
		String myKey = rsaCodeHelper.encrypt(userId + "#" + device);
		loadUrl = (String) bundle.get("url") + "?key=" + myKey;
	}
	
	@Override
	public String getLoadUrl() {
		return loadUrl;
	}
}
