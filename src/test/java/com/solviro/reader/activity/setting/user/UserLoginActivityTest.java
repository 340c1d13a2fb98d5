/*
 * Runs the login screen and the screens it opens against the test server, checking each form field
 * by field. Every form is validated locally first, with an immediate toast, before any request
 * goes out. Server answers such as a wrong password or a wrong code show up later, so those toasts
 * are waited for. A successful login or registration is checked through ConfigService values and
 * app.userIsLogin. The SMS codes the test server records are read back to fill in verification
 * fields.
 */
package com.solviro.reader.activity.setting.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumThirdpartType;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.SiteTypeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** The login screen: password, third-party and visitor logins, registration and password reset. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
	/**
	 * Shared by all tests for logins, broadcasts and the connectivity service.
	 */
	private final ReaderApplication app = ReaderApplication.getInstance();

	@Test
	public void passwordLoginChecksTheFieldsThenLogsInAndReloadsTheShelf() {
		TestServer.start();
		// the account's shelf on the server holds book 2
		TestServer.login("reader@test.com");
		// The follow is made while logged in so that book 2 sits on the account's server-side
		// shelf; the logout that follows leaves the device logged out, so the launch lands on the
		// login screen.
		TestServer.send("/book/follow/2", null, false);
		app.logout();
		Host host = new Host();
		host.launch();
		// After 3500 of host time the launch flow has reached the login screen; the assertion
		// below checks that.
		host.run(3500);
		Activity login = host.current();
		assertTrue(login instanceof UserLoginActivity);

		// The checks run in this order: empty account, malformed account, empty password, then the
		// network; each one stops the login before any request is sent.
		assertEquals("请输入邮箱或手机号", loginWith(login, "", "123456"));
		assertEquals("邮箱或手机号格式不正确", loginWith(login, "reader@", "123456"));
		assertEquals("请输入密码", loginWith(login, "13800000000", ""));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The same active network object is put back right after, so the later logins go online.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("网络连接失败", loginWith(login, "13800000000", "123456"));
		shadowOf(cm).setActiveNetworkInfo(network);

		loginWith(login, "13800000000", "654321");
		// The wrong-password answer comes from the server, so its toast is polled for instead of
		// returned by loginWith.
		Wait.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.userIsLogin());

		loginWith(login, "13800000000", "123456");
		host.run(1000);
		assertTrue(host.current() instanceof HomeActivity);
		// The login screen finishes with result code 1 once it has handed over to HomeActivity.
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals("13800000000", ConfigService.getStringValue("email"));
		assertEquals("书友小林", ConfigService.getStringValue("userName"));
		// The shelf reload after login pulls book 2 from the server, giving exactly the id list
		// [2].
		host.run(3000);
		assertEquals("[2]", BookService.listBookShelfIds().toString());
	}

	/** Fills the fields, taps the login button and answers the toast shown at once. */
	private static String loginWith(Activity login, String account, String password) {
		// Clearing toasts first means the returned text belongs to this tap alone, not to an
		// earlier one.
		ShadowToast.reset();
		((TextView) login.findViewById(R.id.email)).setText(account);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		// Only a toast shown during the click is seen here; answers that arrive later need
		// Wait.until.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void thirdPartyStandInsFailAndTheWeChatCodeLogsIn() {
		TestServer.start();
		Host host = new Host();
		Activity login = host.start(new Intent(app, UserLoginActivity.class));
		// QQ, Baidu and Weibo are each expected to end in a toast that mentions login, with the
		// user still logged out.
		for (int id : new int[] { R.id.tvQq, R.id.tvBd, R.id.tvWeibo }) {
			ShadowToast.reset();
			login.findViewById(id).performClick();
			host.run(300);
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("登录"));
			assertFalse(app.userIsLogin());
		}
		// No WeChat app is installed on the test device, so the tap stops at this toast.
		login.findViewById(R.id.tvWx).performClick();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

		// what WXEntryActivity sends when WeChat answers the sign-in with a code
		app.sendBroadcast(new Intent(SiteTypeUtil.getWxLoginIntentFilterAction()).setPackage(app.getPackageName())
				.putExtra("weixinCode", "wx-code-1"));
		// The broadcast is limited to this app's package and carries the code under "weixinCode";
		// the login screen exchanges it, logs in and finishes itself.
		Wait.until(app::userIsLogin);
		assertTrue(login.isFinishing());
		assertFalse(app.isVisitor());
		// fromType records which third party the account came from, here the WeChat value of
		// EnumThirdpartType.
		assertEquals(EnumThirdpartType.WEIXIN.getValue(), ConfigService.getIntValue("fromType"));
		assertTrue(ConfigService.getStringValue("userName").startsWith("微信用户"));
	}

	@Test
	public void registrationByPhoneLogsTheNewUserInAndClosesBothScreens() {
		// The returned server is kept to read back the SMS code it sent.
		ReplacementServer server = TestServer.start();
		Host host = new Host();
		Activity login = host.start(new Intent(app, UserLoginActivity.class));
		login.findViewById(R.id.register_phone).performClick();
		host.run(100);
		Activity register = host.current();
		assertTrue(register instanceof RegisterPhoneActivity);
		TextView phone = (TextView) register.findViewById(R.id.register_phone);
		TextView code = (TextView) register.findViewById(R.id.register_verify);
		TextView pass = (TextView) register.findViewById(R.id.register_pass);
		TextView getCode = (TextView) register.findViewById(R.id.register_get_code);

		// Ten digits fail the local phone check, so no code is requested; the next line adds the
		// eleventh digit.
		phone.setText("1391234567");
		getCode.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("13912345678");
		getCode.performClick();
		// The register button only becomes enabled once the code request has gone out.
		Wait.until(() -> register.findViewById(R.id.register_btn).isEnabled());
		host.run(2000);
		// About two seconds into the countdown the button reads fifty-something seconds left and
		// cannot be tapped.
		assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("还有5\\d秒"));
		assertFalse(getCode.isClickable());

		// Checks run code first, then password format, and only then the server's code check.
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		code.setText("000000");
		pass.setText("abc");
		register.findViewById(R.id.register_btn).performClick();
		// A password of letters alone is rejected locally; "abc123", with letters and digits, gets
		// through to the server.
		assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
		pass.setText("abc123");
		register.findViewById(R.id.register_btn).performClick();
		// "000000" is not the code the server sent, so the server turns it down.
		Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// smsCode returns the code the server recorded for this number.
		code.setText(server.smsCode("13912345678"));
		register.findViewById(R.id.register_btn).performClick();
		Wait.until(app::userIsLogin);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		host.run(300);
		assertTrue(register.isFinishing());
		assertTrue(login.isFinishing());
		// The new user's name ends with the phone's last four digits, 5678, and phoneNum marks the
		// account as bound to a phone.
		assertEquals("书友5678", ConfigService.getStringValue("userName"));
		assertTrue(ConfigService.getBooleanValue("phoneNum"));
	}

	@Test
	public void passwordForgetSetsANewPasswordThatLogsIn() {
		ReplacementServer server = TestServer.start();
		Host host = new Host();
		Activity login = host.start(new Intent(app, UserLoginActivity.class));
		// The forgot-password link opens PasswordForgetActivity on top of the login screen, which
		// stays open underneath.
		login.findViewById(R.id.text_password_forget).performClick();
		host.run(100);
		Activity forget = host.current();
		assertTrue(forget instanceof PasswordForgetActivity);
		((TextView) forget.findViewById(R.id.phone_num)).setText("13800000000");
		forget.findViewById(R.id.phone_get_code).performClick();
		// Waits until the server has recorded a code for the number; the code field is filled only
		// after that.
		Wait.until(() -> server.smsCode("13800000000") != null);
		host.run(100);
		((TextView) forget.findViewById(R.id.phone_code)).setText(server.smsCode("13800000000"));
		((TextView) forget.findViewById(R.id.phone_pass)).setText("newpass1");
		forget.findViewById(R.id.phone_btn).performClick();
		Wait.until(forget::isFinishing);
		assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
		host.run(100);

		// The login screen from the start of the test is reused, and the new password now logs in.
		loginWith(login, "13800000000", "newpass1");
		Wait.until(app::userIsLogin);
	}
}
