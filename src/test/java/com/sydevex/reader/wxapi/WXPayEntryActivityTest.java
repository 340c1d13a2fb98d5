/*
 * Checks how the account screens respond to a failed WeChat pay answer. After signing in on the
 * test server, it opens the recharge and VIP screens in one Host and waits for their first load.
 * It then changes the account on the server and sends an ERR_COMM PayResp through the SDK's
 * channel to WXPayEntryActivity. It expects the failure toast, the entry activity gone from the
 * top, and both screens showing the server's new values.
 */
package com.sydevex.reader.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.VIPChargeActivity;
import com.solviro.reader.application.ReaderApplication;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.ReplacementServer;

/** WeChat's pay answer: a toast, and the recharge and VIP screens load the account again. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	@Test
	public void thePayAnswerShowsItsToastAndBothScreensReload() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		ReaderApplication app = ReaderApplication.getInstance();
		Host host = new Host();
		MoneyActivity money = (MoneyActivity) host.start(new Intent(app, MoneyActivity.class));
		TextView balance = (TextView) money.findViewById(R.id.money_text_view);
		VIPChargeActivity vip = (VIPChargeActivity) host.start(new Intent(app, VIPChargeActivity.class));
		TextView deadline = (TextView) vip.findViewById(R.id.vip_deadline);
		// Waiting for the first load here means the later 300 and deadline can only come from a
		// reload prompted by the pay answer.
		Wait.until(() -> "0".equals(balance.getText().toString()) && deadline.getText().length() > 0);

		// what the account holds by the time WeChat answers (test hooks only)
		int user = server.userId("reader@test.com");
		server.credit(user, 300);
		// One day ahead; the screen shows only its yyyy-MM-dd date, which is what the last wait
		// compares.
		long until = System.currentTimeMillis() + 24L * 3600 * 1000;
		server.setVip(user, until);

		// WeChat answers through the SDK's own channel, as it does on a device
		PayResp resp = new PayResp();
		// A failure code, so the toast asserted below belongs to the failing case.
		resp.errCode = BaseResp.ErrCode.ERR_COMM;
		resp.prepayId = "prepay1";
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		args.content = "weixin://sendresp";
		args.bundle = bundle;
		MMessageActV2.send(app, args);
		host.run(300);
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
		// After answering, the entry activity does not stay on top.
		assertFalse(host.current() instanceof WXPayEntryActivity);
		Wait.until(() -> "300".equals(balance.getText().toString()));
		Wait.until(() -> new SimpleDateFormat("yyyy-MM-dd").format(new Date(until)).equals(deadline.getText().toString()));
	}
}
