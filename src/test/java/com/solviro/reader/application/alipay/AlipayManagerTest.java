/*
 * Calls AlipayManager.pay with an order string and a signature, and checks the outcome through the
 * broadcast that recharge screens listen for and through the toast it shows.
 */
package com.solviro.reader.application.alipay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solviro.reader.Wait;
import com.solviro.reader.util.SiteTypeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs with the plain Application class instead of ReaderApplication, so only AlipayManager and a
 * bare activity are involved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlipayManagerTest {

	@Test
	public void anUnpaidOrderIsReportedToTheRechargeScreens() {
		// A bare Activity is enough to host the manager and to register the receiver.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Intent[] report = new Intent[1];
		// as MoneyActivity and VIPChargeActivity listen
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				report[0] = intent;
			}
		}, new IntentFilter(SiteTypeUtil.getAliPayIntentFilterAction()));

		// The order string carries out_trade_no in quotes, followed by the signature as a separate
		// argument.
		new AlipayManager(activity).pay("out_trade_no=\"1\"", "sign");
		Wait.until(() -> report[0] != null);

		// The broadcast carries the payment result under "resultStatus", and the screen-side toast
		// is shown with it.
		assertEquals("6001", report[0].getStringExtra("resultStatus"));
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
	}
}
