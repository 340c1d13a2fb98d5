/*
 * Tests the ledger screen opened with type 1 and today's dates. Recharge rows are listed newest
 * first, ten to a page, scrolling loads the rest, and a new search starts again from the first
 * page. The second test makes the next page fail, once with no network through
 * OrderCheckActivityTest.nextPageOffline and once with a session the server rejects. A tap on the
 * footer retries each time, until pages 2 and 3 arrive.
 */
package com.solviro.reader.activity.setting.detail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.ReplacementServer;

/** The ledger of one consume type, reached by its intent (type, beginDate, endDate). */
@RunWith(RobolectricTestRunner.class)
public class DetailCheckActivityTest {

	@Test
	public void listsTheRowsOfTheTypeTenAPageAndSearchesAgain() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		int user = server.userId("reader@test.com");
		for (int i = 1; i <= 11; i++) {
			// Eleven credits of 100 up to 1100 make one row more than a page, with 1100 as the
			// newest.
			server.credit(user, i * 100);
		}
		// Today's date in yyyy-MM-dd is the form the start field shows.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Host host = new Host();
		Activity ledger = host.start(new Intent(ReaderApplication.getInstance(), DetailCheckActivity.class)
				.putExtra("type", "1").putExtra("beginDate", today).putExtra("endDate", today));
		assertEquals("充值", text(ledger.getWindow().getDecorView(), R.id.text_toolbar_title));
		assertEquals(today, text(ledger.getWindow().getDecorView(), R.id.text_date_start));
		ListView list = (ListView) ledger.findViewById(R.id.list_view);
		// rows() leaves out the footer, so 10 means a full first page.
		Wait.until(() -> rows(list) == 10);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("充值 1100 读书币", text(newest, R.id.text_content));
		assertEquals("+1100", text(newest, R.id.text_price));

		// Selecting position 10, the footer, asks for page 2, which holds the eleventh credit.
		list.setSelection(10);
		host.run(1000);
		Wait.until(() -> rows(list) == 11);

		host.run(600);
		// A credit of 50 is added, and after the search the list is one page of 10 again with +50
		// on top.
		server.credit(user, 50);
		ledger.findViewById(R.id.btn_search).performClick();
		Wait.until(() -> rows(list) == 10 && "+50".equals(text(list.getAdapter().getView(0, null, list), R.id.text_price)));
	}

	@Test
	public void aNextPageThatFailsOrFindsNoNetworkComesWithATapOnTheFooter() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		int user = server.userId("reader@test.com");
		// Credits of 1 to 21 fill two pages and put one row on a third.
		for (int i = 1; i <= 21; i++) {
			server.credit(user, i);
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Host host = new Host();
		Activity ledger = host.start(new Intent(ReaderApplication.getInstance(), DetailCheckActivity.class)
				.putExtra("type", "1").putExtra("beginDate", today).putExtra("endDate", today));
		ListView list = (ListView) ledger.findViewById(R.id.list_view);
		Wait.until(() -> rows(list) == 10);
		// After a full first page the footer is the view at position 10.
		TextView footer = (TextView) list.getAdapter().getView(10, null, list);

		OrderCheckActivityTest.nextPageOffline(host, list, footer);
		ReaderApplication app = ReaderApplication.getInstance();
		// the session has run out on the server: page 2 fails again
		String session = app.getCookiesStr();
		app.setCookiesStr("sid=none");
		footer.performClick();
		host.run(1000);
		// A failed page shows the retry text on the footer.
		assertEquals("加载失败，点击重试", footer.getText().toString());
		app.setCookiesStr(session);
		footer.performClick();
		host.run(1000);
		// pages 2 and 3 (the end of the list is in sight)
		Wait.until(() -> rows(list) == 21);
		// Credits are newest first: page 1 holds 21 down to 12, so 11 leads page 2 at position 10.
		assertEquals("+11", text(list.getAdapter().getView(10, null, list), R.id.text_price));
	}

	private static int rows(ListView list) {
		// A list with footers wraps its adapter in a HeaderViewListAdapter, whose count includes
		// the footers, so they are subtracted.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
