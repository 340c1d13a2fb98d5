/*
 * Tests the VIP purchase screen. Three packages load into a grid, and the state line reports a
 * user who is not VIP. Selecting a package marks it, and paying through Alipay makes an unpaid
 * order named after the package at its price. The screen then loads the state again, and the user
 * is still not VIP. A visitor is asked first and, going on, gets the same unpaid order.
 */
package com.solviro.reader.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.application.ReaderApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP: the packages and the VIP state; buying makes an order that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VIPChargeActivityTest {

	@Test
	public void showsThePackagesAndBuyingLeavesAnUnpaidOrder() {
		TestServer.start();
		TestServer.login("reader@test.com");
		Host host = new Host();
		VIPChargeActivity vip = (VIPChargeActivity) host.start(new Intent(ReaderApplication.getInstance(), VIPChargeActivity.class));
		GridView grid = (GridView) vip.findViewById(R.id.grid_view);
		// The test waits for the three packages from the server before reading a cell.
		Wait.until(() -> grid.getAdapter().getCount() == 3);
		assertEquals("包月VIP 3个月 / 28元", cell(grid, 1));
		TextView state = (TextView) vip.findViewById(R.id.vip_deadline);
		assertEquals("您还不是VIP用户", state.getText().toString());

		// Package 1, the three-month package at 28, is selected.
		shadowOf(grid).performItemClick(1);
		// The selection shows as the selected state of the name view in a freshly bound cell.
		assertTrue(grid.getAdapter().getView(1, null, grid).findViewById(R.id.textView_vip_name).isSelected());
		// The state is cleared so the next wait proves it was loaded again after the payment.
		state.setText("");
		vip.findViewById(R.id.pay_button).performClick();
		Wait.until(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
		Wait.until(() -> "您还不是VIP用户".equals(state.getText().toString()));
		JSONObject order = TestServer.send("/money/pay/order?page=1", null, false).optJSONArray("datas").optJSONObject(0);
		assertEquals("支付宝 VIP3个月", order.optString("operatorName"));
		assertEquals(28, order.optInt("money"));
		assertEquals(0, order.optInt("type"));
		// The server still reports the user as not VIP, since the order was never paid.
		assertTrue(!TestServer.send("/isVip", null, false).optBoolean("isVip"));
	}

	@Test
	public void aVisitorWhoGoesOnPayingGetsAnUnpaidOrder() {
		TestServer.start();
		TestServer.loginAsVisitor();
		Host host = new Host();
		VIPChargeActivity vip = (VIPChargeActivity) host.start(new Intent(ReaderApplication.getInstance(), VIPChargeActivity.class));
		GridView grid = (GridView) vip.findViewById(R.id.grid_view);
		Wait.until(() -> grid.getAdapter().getCount() == 3);
		shadowOf(grid).performItemClick(1);
		vip.findViewById(R.id.pay_button).performClick();
		// A visitor's pay click opens the dialog, and the negative button below goes on paying.
		assertTrue(host.screen(), host.screen().contains("您当前是游客身份"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Wait.until(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = TestServer.send("/money/pay/order?page=1", null, false).optJSONArray("datas").optJSONObject(0);
		assertEquals("支付宝 VIP3个月", order.optString("operatorName"));
	}

	private static String cell(GridView grid, int position) {
		// Binds the cell at this position with a null convertView and reads its name text.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.textView_vip_name)).getText().toString();
	}
}
