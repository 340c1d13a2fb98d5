/*
 * Walks the first start of a new install through Host, whose run moves simulated time. The splash
 * is still up after 1.5 s. By 3.5 s the login screen sits over a home screen that has already
 * loaded its tabs and content. The visitor button then logs in and leaves home on top, with a
 * session, a device key and push tags set.
 */
package com.solviro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solviro.reader.activity.WelcomeActivity;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.widget.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** The start as a new user meets it: splash, home, the login screen over it, visitor login. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	@Test
	public void newUserStartsAndLogsInAsVisitor() {
		TestServer.start();
		ReaderApplication app = ReaderApplication.getInstance();
		Host host = new Host();
		// launch returns the first activity the app opens.
		assertTrue(host.launch() instanceof WelcomeActivity);
		host.run(1500);
		// After 1500 ms of simulated time the splash has not moved on yet.
		assertTrue(host.current() instanceof WelcomeActivity);
		// the start image setting came from /advertise/check (none)
		assertEquals("", ConfigService.getStringValue("config_start_image"));

		// A further 2000 ms, 3500 ms in all, is past the splash: home opens with the login screen
		// above it.
		host.run(2000);
		assertTrue(host.current() instanceof UserLoginActivity);
		HomeActivity home = (HomeActivity) host.below();
		assertEquals(4, ((TabView) home.findViewById(R.id.tab_layout)).getChildCount());
		// The first argument is the screen text, printed if the assertion fails.
		assertTrue(host.screenOf(home), host.screenOf(home).contains("编辑推荐"));

		host.current().findViewById(R.id.tvVT).performClick();
		// Login finishes only when its reply lands, so the looper is pumped until then; the extra
		// second lets the login screen close.
		Wait.until(app::userIsLogin);
		host.run(1000);
		assertTrue(host.current() instanceof HomeActivity);
		assertTrue(app.isVisitor());
		assertTrue(app.getCookiesStr().startsWith("sid="));
		assertEquals(32, app.getDeviceKey().length());
		// the shelf tab reloaded from the database and registered its (no) books for push
		assertEquals(Collections.singleton("no_book"), JPushInterface.getTags());
	}
}
