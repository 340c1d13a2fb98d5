/*
 * Drives the mine tab of HomeActivity end to end against the test server with a logged-in reader.
 * Each test starts with openMineTab, which fills the host and home fields that text and the
 * assertions read, so it must run first. The tests cover the name and VIP line before and after
 * the server grants VIP, and the four rows opening their screens. They also cover the login
 * redirect after logout, renaming through the "modify" dialog, and setting an avatar by gallery
 * pick, crop and upload.
 */
package com.solviro.reader.activity.home.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.bookhistory.BookHistoryActivity;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.setting.ConfigActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.VIPChargeActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.widget.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.ReplacementServer;

/** The mine tab: the account and its VIP state, nickname and avatar changes, the rows. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
	/**
	 * The application instance, used to build intents and to log out.
	 */
	private final ReaderApplication app = ReaderApplication.getInstance();
	private Host host;
	private HomeActivity home;

	/** The home screen of a logged-in reader with the mine tab shown. */
	private ReplacementServer openMineTab() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		host = new Host();
		home = (HomeActivity) host.start(new Intent(app, HomeActivity.class));
		((android.view.ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(3).performClick();
		host.run(500);
		return server;
	}

	private String text(int id) {
		// Reads a view of home, so it only works after openMineTab has set home.
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountAndVipStateAndItsRowsOpenTheirScreens() {
		ReplacementServer server = openMineTab();
		assertEquals("书友小林", text(R.id.mine_user_name));
		assertEquals("开通VIP，畅读全站", text(R.id.mine_vip));
		assertEquals(View.GONE, home.findViewById(R.id.mine_vip_icon).getVisibility());

		// The 30L makes the product a long: 30 * 24 * 3600 * 1000 is 2,592,000,000, which is past
		// the int maximum of 2,147,483,647.
		long until = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
		server.setVip(server.userId("reader@test.com"), until);
		// rows[i] must open screens[i]; the two arrays are paired by index.
		int[] rows = { R.id.mine_money, R.id.mine_history, R.id.mine_vip, R.id.mine_settings };
		Class<?>[] screens = { MoneyActivity.class, BookHistoryActivity.class, VIPChargeActivity.class, ConfigActivity.class };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			host.run(300);
			assertEquals(screens[i], host.current().getClass());
			// Closing each screen and running the host brings the tab back to the front before the
			// next row is clicked.
			host.current().finish();
			host.run(500);
		}
		// back on the tab, the VIP state came again from /isVip
		assertEquals("VIP到期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(until)), text(R.id.mine_vip));
		assertEquals(View.VISIBLE, home.findViewById(R.id.mine_vip_icon).getVisibility());

		app.logout();
		home.findViewById(R.id.mine_money).performClick();
		// After logout a row click first shows the relogin toast; once the host runs, the login
		// screen is on top.
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		host.run(300);
		assertTrue(host.current() instanceof UserLoginActivity);
	}

	@Test
	public void theNicknameDialogRenamesTheUser() {
		openMineTab();
		home.findViewById(R.id.mine_user_name).performClick();
		host.run(100);
		// Clicking the name shows a DialogFragment tagged "modify", whose edit field starts with
		// the current name.
		DialogFragment dialog = dialog(home, "modify");
		TextView edit = (TextView) dialog.getView().findViewById(R.id.user_name_edit);
		assertEquals("书友小林", edit.getText().toString());
		edit.setText("林间读者");
		dialog.getView().findViewById(R.id.user_name_ok).performClick();
		// The rename finishes asynchronously, so the test polls until the tab shows the new name
		// before it checks the toast and the stored userName.
		Wait.until(() -> "林间读者".equals(text(R.id.mine_user_name)));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("林间读者", ConfigService.getStringValue("userName"));
		host.run(100);
		// Once the dialog is dismissed, no fragment holds the tag and dialog returns null.
		assertNull(dialog(home, "modify"));
	}

	@Test
	public void aPictureFromTheGalleryIsCroppedAndUploadedAsTheAvatar() throws IOException {
		ReplacementServer server = openMineTab();
		home.findViewById(R.id.mine_head_icon).performClick();
		host.run(100);
		dialog(home, "photo").getView().findViewById(R.id.photo_gallery).performClick();
		// The gallery button starts a GET_CONTENT activity for a result; the shadow records that
		// intent instead of starting it.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// Answering that request with RESULT_OK and the file Uri from picture() makes home open
		// the cropper.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		host.run(300);
		Activity crop = host.current();
		assertTrue(crop instanceof CropImageActivity);
		crop.findViewById(R.id.crop_done).performClick();
		host.run(300);
		assertTrue(host.current() instanceof HomeActivity);
		Wait.until(() -> "设置头像成功".equals(ShadowToast.getTextOfLatestToast()));
		// The expected icon path is built from the server's id for the reader. It must be both
		// stored locally as userIcon and reported by the server's user info.
		String icon = "/avatar/" + server.userId("reader@test.com") + ".jpg";
		assertEquals(icon, ConfigService.getStringValue("userIcon"));
		assertEquals(icon, TestServer.send("/accounts/userinfo", null, false).optString("icon"));
	}

	/** A picture in the gallery. */
	public static File picture() throws IOException {
		// Writes a 60 by 40 bitmap as PNG into the app's files directory. Each call overwrites the
		// file, and the stream is closed before the file is returned.
		File file = new File(ReaderApplication.getInstance().getFilesDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	public static DialogFragment dialog(FragmentActivity activity, String tag) {
		// Returns null when no fragment holds the tag; the cast passes that null through.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}
}
