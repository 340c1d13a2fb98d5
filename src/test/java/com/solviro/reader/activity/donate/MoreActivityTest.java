/*
 * Exercises the vote and donate screen for book 1 against the test server, which first credits the
 * reader 500 coins. The totals read straight from the server are the baseline that each later
 * count is checked against. Items are tapped on the rotating ring by touch events at the place
 * where the ring has moved them. The donate item, tapped while logged out, goes through the login
 * screen and back to its dialog.
 */
package com.solviro.reader.activity.donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.widget.looprotaryswitch.view.LoopRotarySwitchView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** Donate and vote for a book, reached by its intent with bookId. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@Test
	public void votesAndDonatesAfterLoggingInOnTheWay() {
		ReplacementServer server = TestServer.start();
		server.credit(server.userId("reader@test.com"), 500);
		JSONObject totals = TestServer.send("/book/donate/1?pageSize=20", null, false);
		Host host = new Host();
		Activity more = host.start(new Intent(ReaderApplication.getInstance(), MoreActivity.class).putExtra("bookId", 1));
		TextView monthly = (TextView) more.findViewById(R.id.textView_num_zuanshi);
		TextView support = (TextView) more.findViewById(R.id.textView_num_tuijian);
		TextView donated = (TextView) more.findViewById(R.id.textView_num_pengchang);
		// The counts load in the background; once the support count matches, the other two are
		// expected to be filled as well.
		Wait.until(() -> totals.optString("totalSupport").equals(support.getText().toString()));
		assertEquals(totals.optString("monthMonthly"), monthly.getText().toString());
		assertEquals(totals.optString("totalDonate"), donated.getText().toString());

		// logged out, the donate item leads to the login screen and back to the dialog
		tap(more, R.id.textView_num_pengchang);
		host.run(300);
		// Not logged in, the donate tap opens the login screen instead of the dialog.
		Activity login = host.current();
		assertTrue(login instanceof UserLoginActivity);
		((TextView) login.findViewById(R.id.email)).setText("reader@test.com");
		((TextView) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		Wait.until(ReaderApplication.getInstance()::userIsLogin);
		host.run(300);
		// After the login, the app returns to this same activity with the donate dialog open.
		assertEquals(more, host.current());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DonateDialog);
		assertEquals("余额：500读书币", ((TextView) dialog.findViewById(R.id.donate_money)).getText().toString());

		((TextView) dialog.findViewById(R.id.donate_count)).setText("2");
		((TextView) dialog.findViewById(R.id.donate_content)).setText("好书");
		dialog.findViewById(R.id.donate_ok).performClick();
		Wait.until(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Two gifts cost 200 coins, so the donated total grows by 200 and the balance drops from
		// 500 to 300.
		assertEquals(String.valueOf(totals.optInt("totalDonate") + 200), donated.getText().toString());
		ListView list = (ListView) more.findViewById(R.id.list_view);
		// The first row after any headers is built straight from the adapter and must show the
		// donation just made.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("书友小林", ((TextView) first.findViewById(R.id.donate_user)).getText().toString());
		assertEquals("打赏了 鲜花×2", ((TextView) first.findViewById(R.id.donate_gift)).getText().toString());

		// beyond the balance: the dialog stays and offers recharge
		tap(more, R.id.textView_num_pengchang);
		Dialog again = ShadowDialog.getLatestDialog();
		((TextView) again.findViewById(R.id.donate_count)).setText("4");
		again.findViewById(R.id.donate_ok).performClick();
		Wait.until(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
		// Four gifts would need 400 coins against the 300 left, so the server balance stays at
		// 300.
		assertEquals(300, server.coins(server.userId("reader@test.com")));
		again.findViewById(R.id.donate_go_pay).performClick();
		host.run(300);
		assertTrue(host.current() instanceof MoneyActivity);
		host.current().finish();
		host.run(300);

		tap(more, R.id.textView_num_zuanshi);
		Wait.until(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(totals.optInt("monthMonthly") + 1), monthly.getText().toString());
		// Clearing the toasts keeps the next wait from matching the first vote's 投票成功.
		ShadowToast.reset();
		tap(more, R.id.textView_num_tuijian);
		Wait.until(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(totals.optInt("totalSupport") + 1), support.getText().toString());
	}

	/** A tap on the carousel item that holds this view, where the ring shows it now. */
	private static void tap(Activity more, int id) {
		LoopRotarySwitchView ring = (LoopRotarySwitchView) more.findViewById(R.id.loopRotarySwitchView);
		View item = more.findViewById(id);
		// Climbs from the view to the ring's direct child, which is the carousel item.
		while (item.getParent() != ring) {
			item = (View) item.getParent();
		}
		// The centre comes from the layout bounds plus the translation, because the item's shown
		// place includes its translation.
		float x = (item.getLeft() + item.getRight()) / 2f + item.getTranslationX();
		float y = (item.getTop() + item.getBottom()) / 2f + item.getTranslationY();
		long now = SystemClock.uptimeMillis();
		// A down event and then an up event 50 ms later at the same point make a tap on the ring.
		ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		ring.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
