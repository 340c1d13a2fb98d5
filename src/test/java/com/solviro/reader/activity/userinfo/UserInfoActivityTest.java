/*
 * Drives the user-info screen under two kinds of login: a WeChat third-party account and a
 * visitor. The login helper reproduces what the login screens hand over, so that the screen starts
 * as if a user had just logged in. From there the tests use the screen's dialogs and the screens
 * it opens: nickname change, avatar pick and crop with upload, phone binding, and password change.
 * The rows the screen shows or hides depend on the login kind and on whether a phone is bound.
 * MineFragmentTest provides the dialog lookup and the sample picture.
 */
package com.solviro.reader.activity.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.home.mine.MineFragmentTest;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubs.server.ReplacementServer;

/** User info, reached by its intent: the account, nickname and avatar, phone binding and password. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	/**
	 * Shared by the login helper and the start intents.
	 */
	private final ReaderApplication app = ReaderApplication.getInstance();

	/** A login as the login screens hand it over. */
	private void login(String path, Map<String, Object> params, boolean visitor) {
		// The true flag makes send return the server's JSON answer, which app.login then consumes.
		JSONObject json = TestServer.send(path, params, true);
		// The visitor flag is set both on the app and in ConfigService under "visiterLogin" before
		// the login itself.
		app.setVisitor(visitor);
		ConfigService.saveValue("visiterLogin", visitor);
		app.login(json);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountAndChangesNicknameAndAvatar() throws Exception {
		TestServer.start();
		Map<String, Object> wx = new HashMap<String, Object>();
		// Type 3 with an access token is the WeChat login; the assertions below check for the
		// WeChat label and name.
		wx.put("type", 3);
		wx.put("accessToken", "wx-code-2");
		login("/accounts/third/part/login", wx, false);
		Host host = new Host();
		UserInfoActivity info = (UserInfoActivity) host.start(new Intent(app, UserInfoActivity.class));
		assertTrue(text(info, R.id.user_name).startsWith("微信用户"));
		assertEquals("微信", text(info, R.id.login_from_type));
		// A third-party account shows no email or phone row.
		assertEquals(View.GONE, info.findViewById(R.id.user_email).getVisibility());

		info.findViewById(R.id.user_nick).performClick();
		host.run(100);
		// The nickname dialog is looked up by the "modify" tag passed to MineFragmentTest.dialog.
		View dialog = MineFragmentTest.dialog(info, "modify").getView();
		((TextView) dialog.findViewById(R.id.user_name_edit)).setText("江上客");
		dialog.findViewById(R.id.user_name_ok).performClick();
		Wait.until(() -> "江上客".equals(text(info, R.id.user_name)));
		assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.user_img).performClick();
		host.run(100);
		MineFragmentTest.dialog(info, "photo").getView().findViewById(R.id.photo_gallery).performClick();
		// The gallery pick goes out as an activity-for-result intent, which the test answers with
		// the sample picture's file URI.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(MineFragmentTest.picture())));
		// Answering the pick makes the screen ask for a crop next.
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the system's crop screen writes the square picture where it was asked to
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the picture to the crop's output path itself, so the file exists when
		// the crop result arrives.
		Files.copy(MineFragmentTest.picture().toPath(), new File(output.getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The crop result names the same output URI; the screen then uploads that file.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		Wait.until(() -> "设置头像成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the upload, the stored icon path is one under /avatar/ on the server.
		assertTrue(ConfigService.getStringValue("userIcon").startsWith("/avatar/"));

		info.findViewById(R.id.user_password).performClick();
		host.run(100);
		assertEquals(PasswordActivity.class, host.current().getClass());
	}

	@Test
	public void aVisitorBindsAPhoneThenChangesThePassword() {
		ReplacementServer server = TestServer.start();
		login("/accounts/visitor", new HashMap<String, Object>(), true);
		Host host = new Host();
		UserInfoActivity info = (UserInfoActivity) host.start(new Intent(app, UserInfoActivity.class));
		// A visitor has no login-source row and no password row; the email row is the way to bind
		// a phone.
		assertEquals(View.GONE, info.findViewById(R.id.from_type_con).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.user_password).getVisibility());
		info.findViewById(R.id.user_email).performClick();
		host.run(100);
		Activity bind = host.current();
		assertEquals(BindPhoneActivity.class, bind.getClass());
		((TextView) bind.findViewById(R.id.phone_num)).setText("13700001111");
		bind.findViewById(R.id.phone_get_code).performClick();
		Wait.until(() -> server.smsCode("13700001111") != null);
		host.run(100);
		((TextView) bind.findViewById(R.id.phone_code)).setText(server.smsCode("13700001111"));
		((TextView) bind.findViewById(R.id.phone_pass)).setText("bind123");
		bind.findViewById(R.id.phone_btn).performClick();
		// Binding finishes the bind screen after a success toast; the binding password "bind123"
		// becomes the account password.
		Wait.until(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		host.run(100);
		// Once bound, the screen hides the bind row and shows the password row without being
		// reopened.
		assertEquals(View.GONE, info.findViewById(R.id.user_email).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.user_password).getVisibility());

		// opened again, the bound account's row leads to the password screen
		info.finish();
		// The first screen is closed before a fresh one is started, so the password row comes from
		// a newly opened screen.
		host.run(100);
		info = (UserInfoActivity) host.start(new Intent(app, UserInfoActivity.class));
		info.findViewById(R.id.user_password).performClick();
		host.run(100);
		Activity password = host.current();
		((TextView) password.findViewById(R.id.password_old)).setText("wrong1");
		((TextView) password.findViewById(R.id.password_new)).setText("newer123");
		// The new password stays "newer123" on both tries; only the old one changes, and the first
		// try is rejected for it.
		password.findViewById(R.id.password_btn).performClick();
		Wait.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) password.findViewById(R.id.password_old)).setText("bind123");
		password.findViewById(R.id.password_btn).performClick();
		Wait.until(password::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
	}
}
