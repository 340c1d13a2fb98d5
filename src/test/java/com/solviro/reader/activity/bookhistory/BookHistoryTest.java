/*
 * Drives the reading history from start to finish against the test server. Two books are recorded
 * through BookHistoryService, and one row is pushed back in time in the database. The history
 * screen is then reached through the home screen's tabs. The test checks the order and dates of
 * the rows, opens the top row in the reader, and clears the history through its confirm dialog.
 */
package com.solviro.reader.activity.bookhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The reading history, opened from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class BookHistoryTest {

	@Test
	public void historyListsBooksReadNewestFirstReopensOneAndClears() {
		TestServer.start();
		TestServer.login("reader@test.com");
		Host host = new Host();
		// books read earlier, as the reader records them: 青云剑歌, then 长街灯火
		for (int bookId : new int[] { 1, 4 }) {
			// Each book comes from the server's /book/<id> reply, and book 4 is recorded last; the
			// UPDATE below pushes book 1 further back, so book 4 is the newest row.
			BookHistoryService.addOrUpdateHistory(BookService.getBook(
					JsonUtil.getJSONObject(TestServer.send("/book/" + bookId, null, false), "book")));
			host.run(100);
		}
		// 青云剑歌 was last read in an earlier year: its row shows that year
		Database.execSql("UPDATE BookHistory SET readTime = ? WHERE bookId = 1",
				new Object[] { new GregorianCalendar(2020, Calendar.MARCH, 5, 12, 0).getTimeInMillis() });
		host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		host.run(1000);
		((ViewGroup) host.current().findViewById(R.id.tab_layout)).getChildAt(3).performClick();
		// Index 3 of the tab layout is the mine tab, whose history item opens BookHistoryActivity.
		host.run(500);
		host.current().findViewById(R.id.mine_history).performClick();
		host.run(1000);
		assertTrue(host.current() instanceof BookHistoryActivity);
		String screen = host.screen();
		// Both titles must appear, since a missing 青云剑歌 gives indexOf -1 and fails the comparison;
		// 长街灯火 coming first shows newest-first order.
		assertTrue(screen, screen.indexOf("长街灯火") >= 0 && screen.indexOf("长街灯火") < screen.indexOf("青云剑歌"));
		assertTrue(screen, screen.contains("2020-03-05"));

		ListView list = (ListView) host.current().findViewById(R.id.list_history);
		// Row 0 is the newest, book 4, which the reader must receive as its bookId extra.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		host.run(500);
		assertTrue(host.current() instanceof ReadActivity);
		assertEquals(4, host.current().getIntent().getIntExtra("bookId", 0));
		// Finishing the reader returns to the history screen for the clear button.
		host.current().finish();
		host.run(500);

		host.current().findViewById(R.id.img_clean).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(host.screen(), host.screen().contains("确定清空阅读历史吗？"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(200);
		assertTrue(host.screen(), host.screen().contains("还没有阅读记录"));
		// This shows the records are gone from storage, not only from the screen.
		assertTrue(BookHistoryService.listBookHistory().isEmpty());
	}
}
