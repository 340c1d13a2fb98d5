/*
 * Opens BarrageDetailActivity for one paragraph of chapter 101 of book 1, with the extras the
 * reader passes, and waits for its list to load. It checks the header, the rows and the empty
 * view. A send with an emoticon must raise the count from 2 to 3, broadcast the text and clear the
 * input. A list reply lacking its array, handed straight to handleMessage, must empty the list.
 */
package com.solviro.reader.activity.barrage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.util.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ReplacementServer;

/** The barrages on one paragraph of a chapter, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BarrageDetailActivityTest {
	/**
	 * Reseeded in logIn before each test.
	 */
	private ReplacementServer server;
	private BarrageDetailActivity activity;
	private ListView list;

	@Before
	public void logIn() {
		server = TestServer.start();
		TestServer.login("reader@test.com");
	}

	/** Opens the paragraph as the reader would: book, chapter, its text and its MD5. */
	private void open(int paragraph) {
		// Paragraphs are the chapter text split on newlines; per the assertions, paragraph 0 holds
		// two barrages and paragraph 2 none.
		String text = server.chapterText(101).split("\n")[paragraph];
		Intent intent = new Intent(ReaderApplication.getInstance(), BarrageDetailActivity.class).putExtra("bookId", 1)
				.putExtra("chapterId", 101).putExtra("bookCover", "http://localhost/img/cover/1.png")
				.putExtra("bookName", "青云剑歌").putExtra("chapterName", "第一章 旧剑").putExtra("content", text)
				.putExtra("pmd5", MD5.MD5(text));
		// setup runs the activity through create, start and resume; its list request starts there.
		activity = Robolectric.buildActivity(BarrageDetailActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.listview);
		// The loading view disappears once the list reply has been handled.
		Wait.until(() -> !activity.findViewById(R.id.loading_view).isShown());
	}

	private String count() {
		return ((TextView) activity.findViewById(R.id.textView_comment_count)).getText().toString();
	}

	private TextView row(int i) {
		// Builds a fresh row from the adapter instead of reading the list's children, which need
		// no layout this way.
		return (TextView) list.getAdapter().getView(i, null, new FrameLayout(activity)).findViewById(R.id.review_summary);
	}

	@Test
	public void aParagraphShowsItsBarragesAndASentOneReloadsTheList() {
		final List<String> announced = new ArrayList<String>();
		// Registered before the screen opens, so the send-complete broadcast is not missed.
		ReaderApplication.getInstance().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				announced.add(intent.getStringExtra("content"));
			}
		}, new IntentFilter("action_send_danmaku_complete"));
		open(0);
		String screen = new Host().screenOf(activity);
		// Header fields in order: book name, chapter name, count label, count 2, then the
		// paragraph itself.
		assertTrue(screen, screen.contains("青云剑歌\n第一章 旧剑\n吐槽数：\n2\n" + server.chapterText(101).split("\n")[0]));
		assertEquals("开篇就有画面感", row(0).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

		// empty: the send button stays off
		activity.findViewById(R.id.emoticon_send).performClick();
		assertFalse(activity.findViewById(R.id.emoticon_send).isEnabled());
		assertEquals(2, list.getAdapter().getCount());

		EditText text = (EditText) activity.findViewById(R.id.emoticon_edit);
		text.setText("同感");
		// Cursor at the end, so the emoticon goes after the typed text.
		text.setSelection(2);
		activity.findViewById(R.id.emoticon_toggle).performClick();
		((GridView) activity.findViewById(R.id.emoticon_grid)).performItemClick(null, 0, 0);
		activity.findViewById(R.id.emoticon_send).performClick();
		// The count reaching 3 shows the list was fetched again after the send.
		Wait.until(() -> "3".equals(count()));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("同感" + EnumEmoticon.SMILE.getCode(), announced.get(0));
		// The input is emptied after a successful send.
		assertEquals(0, text.length());
		// its emoticon code as an image
		Spanned shown = (Spanned) row(2).getText();
		assertEquals("同感" + EnumEmoticon.SMILE.getCode(), shown.toString());
		// Exactly one image span: the emoticon code is drawn as its picture.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

		// a list reply without its array: no rows, and the list says so
		activity.handleMessage(Message.obtain(null, 59, "{\"result\":true}"));
		// Runs whatever handleMessage posted before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", count());
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(activity.findViewById(R.id.empty_view).isShown());
	}

	@Test
	public void aParagraphWithoutBarragesShowsTheEmptyView() {
		// Paragraph 2 has no barrages in the seed data.
		open(2);
		assertEquals("0", count());
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(activity.findViewById(R.id.empty_view).isShown());
	}
}
