/*
 * Tests the consumption records after one chapter has been bought on the server. It checks the
 * balance and total spent, one row per book with its spending, and the book's chapter purchases.
 * The VIP tab lists nothing because the VIP order stayed unpaid. Twice a second search is sent
 * while the first one's reply is still waiting on the main thread, using replyIn,
 * ShadowSystemClock and Wait.settle, and the rows must show once. The last test checks that a
 * recreated purchase screen holds one fragment.
 */
package com.solviro.reader.activity.setting.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.application.ReaderApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.server.ReplacementServer;

/** Consumption records: spending per book and its chapter purchases; the VIP tab. */
@RunWith(RobolectricTestRunner.class)
public class DealCheckActivityTest {

	@Test
	public void showsSpendingPerBookItsChapterPurchasesAndNoUnpaidVip() throws Exception {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		int user = server.userId("reader@test.com");
		server.credit(user, 1000);
		// Index 0 is used as the book id and index 1 as the paid chapter's id.
		int[] paid = server.chapter(true);
		Map<String, Object> buy = new HashMap<String, Object>();
		buy.put("chapterId", paid[1]);
		buy.put("buy", true);
		buy.put("auto", false);
		// The chapter is bought with buy true and auto false, and spent is read back as the drop
		// from the 1000 credited.
		JSONObject chapter = TestServer.send("/chapter1/" + paid[0], buy, false);
		int spent = 1000 - server.coins(user);
		String bookName = TestServer.send("/book/" + paid[0], null, false).optJSONObject("book").optString("name");
		Map<String, Object> vip = new HashMap<String, Object>();
		vip.put("bank_id", 7);
		vip.put("vip", 1);
		// A VIP order is made through Alipay and never paid, for the VIP tab below.
		TestServer.send("/money/alipay4client/vip", vip, false);

		Host host = new Host();
		Activity deal = host.start(new Intent(ReaderApplication.getInstance(), DealCheckActivity.class));
		ListView books = (ListView) deal.findViewById(R.id.list_view);
		// The test waits until the adapter reports two items, and row 0 is the book.
		Wait.until(() -> books.getAdapter().getCount() == 2);
		assertEquals(server.coins(user) + "读书币", text(deal, R.id.textView_deal_balance));
		assertEquals(spent + "读书币", text(deal, R.id.textView_deal_consume));
		View row = books.getAdapter().getView(0, null, books);
		assertEquals("《" + bookName + "》", text(row, R.id.textView_deal_history_book_name));
		assertEquals(spent + "读书币", text(row, R.id.textView_deal_history_consume));

		shadowOf(books).performItemClick(0);
		host.run(300);
		Activity consume = host.current();
		assertEquals(BookConsumeActivity.class, consume.getClass());
		assertEquals(bookName, text(consume, R.id.text_toolbar_title));
		ListView purchases = (ListView) consume.findViewById(R.id.list_view);
		// Row 0 of the two items is the chapter that was bought.
		Wait.until(() -> purchases.getAdapter().getCount() == 2);
		View purchase = purchases.getAdapter().getView(0, null, purchases);
		assertEquals("《" + chapter.optString("title") + "》", text(purchase, R.id.textView_detail_book_name));
		assertEquals(spent + "读书币", text(purchase, R.id.textView_detail_consume));
		// searched again while the last search is still out: its rows show once
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		consume.findViewById(R.id.btn_search).performClick();
		replyIn();
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		consume.findViewById(R.id.btn_search).performClick();
		Wait.settle();
		// There are still two items, so the first search's late reply added no second copy of the
		// rows.
		assertEquals(2, purchases.getAdapter().getCount());
		consume.finish();
		host.run(300);

		((ViewPager) deal.findViewById(R.id.viewPager_deal)).setCurrentItem(1);
		ListView vips = (ListView) deal.findViewById(R.id.listView_vip_history);
		// the VIP order was never paid: no VIP purchase to list
		Wait.until(() -> "没有更多了".equals(((TextView) vips.getAdapter().getView(0, null, vips)).getText().toString()));
		// The only item is the end-of-list row.
		assertEquals(1, vips.getAdapter().getCount());

		// a date picked while the search of the one before is still out (it fails) is searched
		ReaderApplication app = ReaderApplication.getInstance();
		String session = app.getCookiesStr();
		// A session the server does not know makes the first date search fail.
		app.setCookiesStr("sid=none");
		View vipPart = (View) vips.getParent();
		// The start date is picked through the OrderCheckActivityTest helper, once with the broken
		// session and once after the session is restored.
		OrderCheckActivityTest.pick(vipPart, R.id.text_date_start, -1, 1);
		replyIn();
		app.setCookiesStr(session);
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		OrderCheckActivityTest.pick(vipPart, R.id.text_date_start, 0, 2);
		Wait.settle();
		// The second pick's search ran even though the first one failed, and the list shows its
		// end row.
		assertEquals("没有更多了", ((TextView) vips.getAdapter().getView(0, null, vips)).getText().toString());
	}

	@Test
	public void aRecreatedPurchaseListShowsOnce() {
		TestServer.start();
		TestServer.login("reader@test.com");
		ActivityController<BookConsumeActivity> consume = Robolectric.buildActivity(BookConsumeActivity.class,
				new Intent(ReaderApplication.getInstance(), BookConsumeActivity.class).putExtra("bookId", 1)).setup();
		consume.recreate();
		// After the recreate the frame holds one child, so the fragment is not added twice.
		assertEquals(1, ((ViewGroup) consume.get().findViewById(R.id.fragment_book_consume)).getChildCount());
	}

	/** Lets the request out end, its reply waiting on the main thread, not yet handled. */
	private static void replyIn() throws InterruptedException {
		// Polls Wait.work() every 10 ms until it gives null, at most 1000 times (about ten
		// seconds), and then returns even if work remains.
		for (int i = 0; Wait.work() != null && i < 1000; i++) {
			Thread.sleep(10);
		}
	}

	private static String text(Activity activity, int id) {
		// The search starts from the decor view, so views in the toolbar are found as well.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
