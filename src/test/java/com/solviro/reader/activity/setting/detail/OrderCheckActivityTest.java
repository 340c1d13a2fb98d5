/*
 * Drives the recharge-order screen against the test server: eleven orders are placed first, so the
 * list opens with ten rows plus a footer and needs one more page to show the eleventh. The tests
 * scroll to the footer to load that page, cut the network to get the retry footer, and change the
 * date range through the calendar popup. Every date change restarts the list from its first page,
 * and the row count is read through rows, which leaves out the footer view. pick and
 * nextPageOffline are static and package-visible, so other tests in this package can use them.
 */
package com.solviro.reader.activity.setting.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.application.ReaderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;

/** Recharge orders of the chosen dates, ten a page. */
@RunWith(RobolectricTestRunner.class)
public class OrderCheckActivityTest {

	/**
	 * Orders arrive newest first, so row 0 is the order placed with amount 11. Position 10 is the
	 * footer, one past the ten order rows.
	 */
	@Test
	public void listsTheOrdersOfTheChosenDatesTenAPageNoneReadingAsPaid() {
		Host host = new Host();
		// Returns only once the first page of ten rows has loaded.
		Activity orders = elevenOrders(host);
		ListView list = (ListView) orders.findViewById(R.id.list_view);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("订单取消", text(newest, R.id.text_result));
		assertEquals("渠道： 支付宝", text(newest, R.id.text_operator_name));
		// Amount 11 shows as +11.00 here and as +1100 coins on the next line, which is 100 coins
		// per unit of money.
		assertEquals("+11.00", text(newest, R.id.text_money));
		assertEquals("+1100 读书币", text(newest, R.id.text_real_yanbi));
		// Adapter position 10 is the footer because the first page holds exactly ten rows; the
		// same TextView is kept and re-read after every load.
		TextView footer = (TextView) list.getAdapter().getView(10, null, list);
		assertEquals("正在加载…", footer.getText().toString());

		// scrolled to the end, the next page follows
		list.setSelection(10);
		// The scroll to position 10 comes first, and only then does the host run and the list grow
		// to 11 rows, after which the footer reports that nothing more is left.
		host.run(1000);
		Wait.until(() -> rows(list) == 11);
		assertEquals("没有更多了", footer.getText().toString());

		// One month forward, day 1, is a start date later than today, so the screen rejects it
		// with a toast and keeps the list as it was.
		pick(orders, R.id.text_date_start, 1, 1);
		assertEquals("起始日期不能大于今天", ShadowToast.getTextOfLatestToast());
		host.run(600);
		// a new range starts again from its first page
		pick(orders, R.id.text_date_start, -1, 1);
		// Day 1 of last month through today still covers the eleven orders, but the list is
		// rebuilt and first shows ten rows again.
		Wait.until(() -> rows(list) == 10);
		// (with the end of the list in sight, the next page follows by itself)
		host.run(1200);
		// Ten rows fit on the screen with the footer in view, so the second page loads without
		// another scroll.
		Wait.until(() -> rows(list) == 11);
		// With the end moved back to day 1 of last month, none of today's orders falls inside the
		// range, so the list empties.
		pick(orders, R.id.text_date_end, -1, 1);
		Wait.until(() -> rows(list) == 0);
		// Start becomes today while the end stays on day 1 of last month, so start is after end
		// and the screen refuses it with a toast.
		pick(orders, R.id.text_date_start, 0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		assertEquals("起始日期不能大于结束日期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNextPageAskedForOfflineComesWithATapOnTheFooterOnceOnline() {
		// Shares its setup with the test above, so the first page of ten is already on screen when
		// the network is cut.
		Host host = new Host();
		Activity orders = elevenOrders(host);
		ListView list = (ListView) orders.findViewById(R.id.list_view);
		TextView footer = (TextView) list.getAdapter().getView(10, null, list);
		nextPageOffline(host, list, footer);
		// The retry comes only from tapping the footer; nextPageOffline has already restored the
		// network.
		footer.performClick();
		host.run(1000);
		Wait.until(() -> rows(list) == 11);
		assertEquals("没有更多了", footer.getText().toString());
	}

	private static int rows(ListView list) {
		// Footer views are counted by the adapter, so a list with ten orders and the loading
		// footer gives 11 - 1 = 10.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Eleven recharge orders of today, and the order screen with its first page of ten. */
	private static Activity elevenOrders(Host host) {
		TestServer.start();
		TestServer.login("reader@test.com");
		for (int i = 1; i <= 11; i++) {
			// Amounts run 1 to 11, which makes every order distinguishable by its money column.
			TestServer.send("/money/alipay4client?amount=" + i, new HashMap<String, Object>(), false);
		}
		Activity orders = host.start(new Intent(ReaderApplication.getInstance(), OrderCheckActivity.class));
		ListView list = (ListView) orders.findViewById(R.id.list_view);
		// Ten rows, not eleven, since the screen asks for one page of ten.
		Wait.until(() -> rows(list) == 10);
		return orders;
	}

	/**
	 * Scrolls a list of ten rows to its footer with no network: the footer offers a retry. The
	 * network is back after.
	 */
	static void nextPageOffline(Host host, ListView list, TextView footer) {
		// The current network info is saved so the same object can be put back at the end.
		ConnectivityManager cm = (ConnectivityManager) ReaderApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the next-page request fails and the footer switches to its retry
		// text.
		shadowOf(cm).setActiveNetworkInfo(null);
		list.setSelection(10);
		host.run(1000);
		assertEquals("加载失败，点击重试", footer.getText().toString());
		// The restore only happens after the assertion passes.
		shadowOf(cm).setActiveNetworkInfo(network);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a date field and, in the calendar, the day of the month this many months away. */
	static void pick(Activity activity, int field, int months, int day) {
		// Searches the whole window, so the field id must be unique on the screen.
		pick(activity.getWindow().getDecorView(), field, months, day);
	}

	/** The same with the date field of this part of a screen. */
	static void pick(View part, int field, int months, int day) {
		// Tapping the field opens the calendar as a popup window, which is then read back through
		// the application shadow.
		part.findViewById(field).performClick();
		View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The sign picks the arrow and the absolute value gives the clicks, e.g. -1 is one tap on
		// the previous-month arrow and 0 stays on the current month.
		for (int i = 0; i < Math.abs(months); i++) {
			calendar.findViewById(months > 0 ? R.id.calendar_next : R.id.calendar_prev).performClick();
		}
		GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
		// The day is compared as text with each grid item and the first match is tapped; if no
		// cell matches, nothing is picked and the popup stays open.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (String.valueOf(day).equals(grid.getAdapter().getItem(i))) {
				shadowOf(grid).performItemClick(i);
				return;
			}
		}
	}
}
