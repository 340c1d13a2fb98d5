/*
 * Hosts the account login fragment and the third-party login fragment in two frames of one screen;
 * the screen itself holds no login logic.
 */
package com.solviro.reader.activity.setting.user;

import android.os.Bundle;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

/**
 * The login screen: the account login above the third-party and visitor logins. The fragments set
 * the result (code 1 with "money" and the "dType" this screen was started with) and finish it.
 */
public class UserLoginActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_user_login);
		setToolBarHeight(findViewById(R.id.root), findViewById(R.id.toolbar), getString(R.string.login_title));
		// After recreation the fragment manager restores the fragments itself, so adding them
		// again would stack duplicates in each frame.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.login_solviro_frame, new SolviRoLoginFragment())
					.add(R.id.login_thirdpart_frame, new ThirdpartLoginFragment())
					.commit();
		}
	}
}
