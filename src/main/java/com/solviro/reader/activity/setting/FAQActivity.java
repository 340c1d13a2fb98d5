/*
 * Loads the FAQ page in the inherited web screen: the toolbar gets the FAQ title and getLoadUrl
 * hands back the questions URL constant.
 */
package com.solviro.reader.activity.setting;

import android.os.Bundle;

import com.solviro.reader.R;
import com.solviro.reader.util.Constants;

/**
 * @description 常见问题 功能界面
 */

public class FAQActivity extends WebActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolBarTitle(getString(R.string.setting_normal_faq));
	}

	@Override
	public String getLoadUrl() {
		return Constants.ANDROID_URL_QUESTIONS;
	}

}
