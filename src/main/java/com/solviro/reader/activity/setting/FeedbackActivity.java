package com.solviro.reader.activity.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

/**
 * @description 意见反馈 功能界面
 */

public class FeedbackActivity extends BaseFragmentActivity {
	private FeedbackListFrame feedbackListFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(false);
		setContentView(R.layout.activity_feedback);
		View rootView = findViewById(R.id.root);
		View toolBar = findViewById(R.id.toolbar);
		setToolBarHeight(rootView, toolBar, getString(R.string.setting_feedback), false);
		// A recreated activity gets its list fragment back from the saved state; only a first start
		// adds one. commitAllowingStateLoss lets the add go through even after state has been saved.
		feedbackListFrame = (FeedbackListFrame) getSupportFragmentManager().findFragmentById(R.id.feedback_frame);
		if (feedbackListFrame == null) {
			feedbackListFrame = new FeedbackListFrame();
			getSupportFragmentManager().beginTransaction().add(R.id.feedback_frame, feedbackListFrame).commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is offered to the list fragment first, so it can consume it, for example to close
		// the input menu.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (feedbackListFrame.interceptBackPress()) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
