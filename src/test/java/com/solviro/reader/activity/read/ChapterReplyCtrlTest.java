package com.solviro.reader.activity.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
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

import java.util.concurrent.TimeUnit;

import stubs.server.ReplacementServer;

/** The chapter comment panel in the reader, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChapterReplyCtrlTest {
	private ActivityController<ReadActivity> controller;
	private ReadFragment fragment;
	private ListView replies;

	@Before
	public void openReaderAndPullUp() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		int[] free = server.chapter(false);
		Intent intent = new Intent(ReaderApplication.getInstance(), ReadActivity.class);
		intent.putExtra("bookId", free[0]);
		intent.putExtra("chapterId", free[1]);
		controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
		final ReadView readView = (ReadView) controller.get().findViewById(R.id.read_view);
		Wait.until(() -> ((ReadPageView) readView.getReadViewPager().getCurrentView()).getNumText().length() > 0);
		fragment = (ReadFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_read);
		replies = (ListView) fragment.comments.findViewById(R.id.reply_list);

		readView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		readView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		readView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
		Wait.until(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return fragment.chapterReplyCtrl.isOpen() && "加载完成".equals(fragment.openStatusView.getText().toString());
		});
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private void send(String text) {
		((TextView) fragment.comments.findViewById(R.id.danmaku_edit)).setText(text);
		fragment.comments.findViewById(R.id.danmaku_send).performClick();
	}

	@Test
	public void pullingThePageUpOpensTheCommentsWhereASentOneShows() {
		int before = replies.getAdapter().getCount();
		send("好看");
		Wait.until(() -> replies.getAdapter().getCount() == before + 1);
		assertTrue(((TextView) fragment.comments.findViewById(R.id.danmaku_edit)).getText().length() == 0);
	}

	@Test
	public void aCommentRefusedForWantOfALoginOpensTheLoginScreen() {
		ReaderApplication.getInstance().logout();
		send("好看");
		Wait.until(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
