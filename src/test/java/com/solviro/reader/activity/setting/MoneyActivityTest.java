/*
 * Tests the recharge screen against the test server. The balance and user name load, and a preset
 * fills the amount. The pay button enables, and changes its label, as the amount is checked
 * against the range 1 to 999. WeChat is refused when it is not installed, and no network stops the
 * payment. An Alipay payment makes an order that the server leaves unpaid, and the screen then
 * loads the account again. A visitor is first asked in a dialog to log in, and going on pays as
 * before. The helpers are package-visible so other tests here can use them.
 */
package com.solviro.reader.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** Recharge: the amount, the channel and an order that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class MoneyActivityTest {
	/**
	 * The application serves both tests as the context for intents and system services.
	 */
	private final ReaderApplication app = ReaderApplication.getInstance();

	@Test
	public void anAlipayOrderIsMadeAndLeftUnpaidWithTheBalanceUnchanged() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		// 500 coins are credited before the screen opens so that the first load shows 500.
		server.credit(server.userId("reader@test.com"), 500);
		Host host = new Host();
		MoneyActivity money = (MoneyActivity) host.start(new Intent(app, MoneyActivity.class));
		TextView balance = (TextView) money.findViewById(R.id.money_text_view);
		Wait.until(() -> "500".equals(balance.getText().toString()));
		assertEquals("书友小林", text(money, R.id.money_user_name));

		TextView amount = (TextView) money.findViewById(R.id.editText_money);
		TextView button = (TextView) money.findViewById(R.id.pay_button);
		// The preset is tapped by its label, and it fills the amount field with 100.
		clickText(money.findViewById(R.id.select_money), "100元");
		assertEquals("100", amount.getText().toString());
		// "00" is below the minimum of 1, so the button disables and its label names that bound.
		amount.setText("00");
		assertFalse(button.isEnabled());
		assertEquals("不能小于1元", button.getText().toString());
		amount.setText("1000");
		// 1000 is above the maximum of 999, and the label names that bound instead.
		assertEquals("不能大于999元", button.getText().toString());
		amount.setText("20");
		assertTrue(button.isEnabled());
		// 20 is in range, so the button enables and its label returns to the plain pay text.
		assertEquals("充值", button.getText().toString());

		// WeChat is not installed here: no order
		money.findViewById(R.id.wx_pay_radio_btn).performClick();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		// The toast is reset so the next assert proves the pay click raised the toast again.
		ShadowToast.reset();
		button.performClick();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		// Alipay is chosen, and the rest of the test pays through it.
		money.findViewById(R.id.alli_pay_radio_btn).performClick();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the payment stops with the network toast and makes no order. The
		// old info is put back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		button.performClick();
		assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// The balance is cleared so the wait below proves the account was loaded again after
		// payment.
		balance.setText("");
		button.performClick();
		Wait.until(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
		// the screen loads the account again after Alipay answered
		Wait.until(() -> "500".equals(balance.getText().toString()));
		// The server's coins are unchanged because the order stays unpaid.
		assertEquals(500, server.coins(server.userId("reader@test.com")));
		JSONArray orders = TestServer.send("/money/pay/order?begindate=&enddate=&page=1", null, false).optJSONArray("datas");
		assertEquals(1, orders.length());
		JSONObject order = orders.optJSONObject(0);
		assertEquals(20, order.optInt("money"));
		assertEquals("支付宝", order.optString("operatorName"));
		// One order exists, for 20, through Alipay, with type 0.
		assertEquals(0, order.optInt("type"));
	}

	@Test
	public void aVisitorIsAskedToLogInOrGoOnPaying() {
		TestServer.start();
		TestServer.loginAsVisitor();
		Host host = new Host();
		MoneyActivity money = (MoneyActivity) host.start(new Intent(app, MoneyActivity.class));
		host.run(500);
		money.findViewById(R.id.pay_button).performClick();
		// A visitor's pay click opens a dialog. Its positive button leads to login, and no order
		// is made.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(host.screen(), host.screen().contains("您当前是游客身份"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(300);
		assertTrue(host.current() instanceof UserLoginActivity);
		assertEquals(0, TestServer.send("/money/pay/order?page=1", null, false).optJSONArray("datas").length());

		// back, the visitor goes on: the chosen payment is made and stays unpaid
		host.current().finish();
		host.run(300);
		// Back on the screen, the negative button goes on with the payment.
		money.findViewById(R.id.pay_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Wait.until(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = TestServer.send("/money/pay/order?page=1", null, false).optJSONArray("datas").optJSONObject(0);
		// The order's amount is the number in the amount field.
		assertEquals(Integer.parseInt(text(money, R.id.editText_money)), order.optInt("money"));
		assertEquals("支付宝", order.optString("operatorName"));
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view under root that shows this text. */
	static void clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
