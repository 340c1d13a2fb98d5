package com.solviro.reader.activity.setting.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.server.ReplacementServer;

/** Consumption records: spending per book and its chapter purchases; the VIP tab. */
@RunWith(RobolectricTestRunner.class)
public class DealCheckActivityTest {

	@Test
	public void showsSpendingPerBookItsChapterPurchasesAndNoUnpaidVip() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		int user = server.userId("reader@test.com");
		server.credit(user, 1000);
		int[] paid = server.chapter(true);
		Map<String, Object> buy = new HashMap<String, Object>();
		buy.put("chapterId", paid[1]);
		buy.put("buy", true);
		buy.put("auto", false);
		JSONObject chapter = TestServer.send("/chapter1/" + paid[0], buy, false);
		int spent = 1000 - server.coins(user);
		String bookName = TestServer.send("/book/" + paid[0], null, false).optJSONObject("book").optString("name");
		Map<String, Object> vip = new HashMap<String, Object>();
		vip.put("bank_id", 7);
		vip.put("vip", 1);
		TestServer.send("/money/alipay4client/vip", vip, false);

		Host host = new Host();
		Activity deal = host.start(new Intent(ReaderApplication.getInstance(), DealCheckActivity.class));
		ListView books = (ListView) deal.findViewById(R.id.list_view);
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
		Wait.until(() -> purchases.getAdapter().getCount() == 2);
		View purchase = purchases.getAdapter().getView(0, null, purchases);
		assertEquals("《" + chapter.optString("title") + "》", text(purchase, R.id.textView_detail_book_name));
		assertEquals(spent + "读书币", text(purchase, R.id.textView_detail_consume));
		consume.finish();
		host.run(300);

		((ViewPager) deal.findViewById(R.id.viewPager_deal)).setCurrentItem(1);
		ListView vips = (ListView) deal.findViewById(R.id.listView_vip_history);
		// the VIP order was never paid: no VIP purchase to list
		Wait.until(() -> "没有更多了".equals(((TextView) vips.getAdapter().getView(0, null, vips)).getText().toString()));
		assertEquals(1, vips.getAdapter().getCount());
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
