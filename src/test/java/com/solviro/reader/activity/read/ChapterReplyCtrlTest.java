/*
 * Drives the reader's chapter comment panel and its barrage box under Robolectric against the
 * replacement server. Before each test the server starts, the user logs in, and chapter 101 of
 * book 1 opens; the fragment and its reply list are looked up only once the first page has a page
 * number. Upward drags on the read view open the panel, while a back key or a downward drag on the
 * list closes it, and the edit box with its send button posts a barrage. Waits that depend on the
 * sliding panel go through waitFor, which moves the main looper's clock between checks.
 */
package com.solviro.reader.activity.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.DanmakuCountInfo;
import com.solviro.reader.util.MD5;
import com.solviro.reader.widget.ReadPageView;
import com.solviro.widget.pager.ReadView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.ReplacementServer;

/** The chapter comment panel and the barrage of the reader, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChapterReplyCtrlTest {
	private ReplacementServer server;
	/**
	 * Kept so the teardown can take the reader through pause, stop and destroy, leaving none alive
	 * for the next test.
	 */
	private ActivityController<ReadActivity> controller;
	private ReadFragment fragment;
	private ReadView readView;
	private ListView replies;

	@Before
	public void openReader() {
		server = TestServer.start();
		TestServer.login("reader@test.com");
		// Only the ids go in, with no Book extra, so the reader loads chapter 101 itself.
		Intent intent = new Intent(ReaderApplication.getInstance(), ReadActivity.class);
		intent.putExtra("bookId", 1);
		intent.putExtra("chapterId", 101);
		controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
		readView = (ReadView) controller.get().findViewById(R.id.read_view);
		// A non-empty page number means the chapter has arrived and been paged, so the fragment is
		// complete when fetched below.
		Wait.until(() -> ((ReadPageView) readView.getReadViewPager().getCurrentView()).getNumText().length() > 0);
		fragment = (ReadFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_read);
		// The reply list sits inside the fragment's comments view, not the activity layout.
		replies = (ListView) fragment.comments.findViewById(R.id.reply_list);
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private String status() {
		return fragment.openStatusView.getText().toString();
	}

	private void pullUp() {
		// A 300 px drag upward, from y 400 to y 100, is far enough that the release loads the
		// comments.
		readView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		readView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		readView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor(() -> fragment.chapterReplyCtrl.isOpen() && "加载完成".equals(status()));
	}

	/** Waits while the clock runs: the panel slides with animations. */
	private void waitFor(java.util.function.BooleanSupplier condition) {
		Wait.until(() -> {
			// Each check first lets 100 ms of main-looper time pass, so the slide's frames and
			// posted callbacks can run between checks.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	private void send(String text) {
		((TextView) fragment.comments.findViewById(R.id.danmaku_edit)).setText(text);
		fragment.comments.findViewById(R.id.danmaku_send).performClick();
	}

	@Test
	public void pullingUpOpensTheChapterCommentsAndBackOrAPullDownClosesThem() {
		readView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		readView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 350, 0));
		assertEquals("上拉打开评论", status());
		// A 50 px drag shows the first prompt and a 300 px drag the release prompt, so the
		// threshold lies between them; the release shows the loading text before the server
		// answers.
		readView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
		assertEquals("松开加载评论", status());
		readView.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals("正在加载评论", status());
		waitFor(() -> fragment.chapterReplyCtrl.isOpen() && "加载完成".equals(status()));
		// One reply comes back for chapter 101; getView with a throwaway FrameLayout parent
		// inflates its row so the summary can be read.
		assertEquals(1, replies.getAdapter().getCount());
		View reply = replies.getAdapter().getView(0, null, new FrameLayout(controller.get()));
		assertEquals("第一章就喜欢上了。", ((TextView) reply.findViewById(R.id.review_summary)).getText().toString());

		// With the panel open, back only closes it, and the reader must not start finishing.
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> !fragment.chapterReplyCtrl.isOpen());
		assertFalse(controller.get().isFinishing());

		pullUp();
		// Dragging the list down from y 50 to y 350 is the other way to close the panel.
		replies.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		replies.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 350, 0));
		replies.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 350, 0));
		waitFor(() -> !fragment.chapterReplyCtrl.isOpen());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aBarrageSentFromTheReaderShowsSentAndTheParagraphCountsArrive() throws Exception {
		// The field is private, so reflection fetches the very list the fragment fills, and
		// polling its size sees the counts arrive.
		Field counts = ReadFragment.class.getDeclaredField("countInfoList");
		counts.setAccessible(true);
		List<DanmakuCountInfo> countInfo = (List<DanmakuCountInfo>) counts.get(fragment);
		Wait.until(() -> countInfo.size() >= 2);
		// Counts are tied to paragraphs by the MD5 of the paragraph text: paragraph 0 has 2
		// barrages and paragraph 1 has 1, and hostId is the chapter id.
		String[] paragraphs = server.chapterText(101).split("\n");
		assertEquals(2, countInfo.get(0).count);
		assertEquals(MD5.MD5(paragraphs[0]), countInfo.get(0).pmd5);
		assertEquals(1, countInfo.get(1).count);
		assertEquals(MD5.MD5(paragraphs[1]), countInfo.get(1).pmd5);
		assertEquals(101, countInfo.get(1).hostId);

		pullUp();
		View sending = fragment.getView().findViewById(R.id.loading_view);
		send("好看");
		// Checked straight after the click: the overlay with the sending text stays up while the
		// request runs.
		assertTrue(sending.isShown());
		assertEquals(controller.get().getString(R.string.sending), ((TextView) sending.findViewById(R.id.text_view)).getText().toString());
		// The list growing from 1 to 2 rows marks the round trip done; by then the overlay is
		// hidden and the edit box emptied.
		Wait.until(() -> replies.getAdapter().getCount() == 2);
		assertFalse(sending.isShown());
		assertEquals(0, ((TextView) fragment.comments.findViewById(R.id.danmaku_edit)).getText().length());
	}

	@Test
	public void aCommentRefusedForWantOfALoginOpensTheLoginScreen() {
		pullUp();
		// The logout comes after the panel has loaded, so the list is present but the send goes
		// out without a login.
		ReaderApplication.getInstance().logout();
		send("好看");
		// Peeking does not consume the recorded start; the get below takes it and checks its
		// target.
		Wait.until(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
