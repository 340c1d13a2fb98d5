/*
 * Drives the review screens of one book through Robolectric against TestServer: opening the list
 * from its intent, switching between its two tabs, writing a review, opening a review's replies
 * and replying, and paging. Every test but the logged-out one logs in first. Rows are then read
 * straight from the list views held by the pager's fragments, which are found by their switcher
 * tags. Host keeps the current activity, so after each tap a test runs it for a while and then
 * checks which screen is in front and what it shows.
 */
package com.solviro.reader.activity.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

/** The reviews of a book, reached by ReviewListActivity's intent alone (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
	/**
	 * A new Host is made per test in setUp, after the server has started, so each test begins with
	 * its own current activity.
	 */
	private Host host;

	@Before
	public void setUp() {
		// The server starts before every test, ahead of any login or request the test makes.
		TestServer.start();
		host = new Host();
		// Touch mode is set before any screen starts, so clicks reach the views the way a finger
		// would.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/**
	 * The list is opened for book 1 by author 2 with its name, which is the only way in. Running
	 * for 1000 lets both tabs load their first page before anything is read.
	 */
	private void openReviews() {
		host.start(new Intent(RuntimeEnvironment.getApplication(), ReviewListActivity.class).putExtra("bookId", 1)
				.putExtra("authorId", 2).putExtra("bookName", "青云剑歌"));
		host.run(1000);
	}

	/** The list of tab 0 (newest) or 1 (best). */
	private ListView tab(int index) {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so index
		// 0 is the newest tab and 1 the best. A tab that has not been created yet gives null here,
		// and the call throws.
		FragmentActivity activity = (FragmentActivity) host.current();
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.reviewList + ":" + index).getView().findViewById(R.id.list_view);
	}

	private static String text(ListView list, int row, int id) {
		// getChildAt counts only the rows on screen, so row 0 is the top row only while the list
		// is scrolled to its start.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private void click(int id) {
		// After the click, running for 1000 lets a started activity or a request finish before the
		// next check.
		host.current().findViewById(id).performClick();
		host.run(1000);
	}

	@Test
	public void tabsShowNewestAndBestAndAWrittenReviewComesFirst() {
		TestServer.login("reader@test.com");
		openReviews();
		// The newest tab shows this review at its top when the list opens.
		assertEquals("催更", text(tab(0), 0, R.id.title));
		((ViewGroup) host.current().findViewById(R.id.tab_layout)).getChildAt(1).performClick();
		// The second child of the tab strip is the best tab, and running for 500 lets it build its
		// list.
		host.run(500);
		assertEquals("旧剑好看", text(tab(1), 0, R.id.title));
		// The top row of the best tab carries the pinned mark.
		assertEquals("置顶", text(tab(1), 0, R.id.mark));

		// When logged in, the edit button opens the edit screen, and its send button starts
		// disabled.
		click(R.id.img_edit_review);
		assertTrue(host.current() instanceof EditReviewActivity);
		assertFalse(host.current().findViewById(R.id.button_send).isEnabled());
		// a review without a title is not sent
		((EditText) host.current().findViewById(R.id.content)).setText("开头很克制，好看。");
		// Content alone keeps send disabled. The click below must leave the edit screen in front
		// and open no dialog.
		assertFalse(host.current().findViewById(R.id.button_send).isEnabled());
		click(R.id.button_send);
		assertTrue(host.current() instanceof EditReviewActivity);
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) host.current().findViewById(R.id.title)).setText("新评");
		// Send enables only once both title and content are set.
		assertTrue(host.current().findViewById(R.id.button_send).isEnabled());
		click(R.id.button_send);
		// Sending returns to the list with a toast, and the new review heads both tabs, not only
		// the newest one.
		assertTrue(host.current() instanceof ReviewListActivity);
		assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新评", text(tab(0), 0, R.id.title));
		assertEquals("新评", text(tab(1), 0, R.id.title));
	}

	@Test
	public void detailShowsRepliesAndTakesAReplyToTheReviewAndToAReply() {
		TestServer.login("reader@test.com");
		openReviews();
		ListView reviews = tab(0);
		// Row 2 of the newest tab is the review whose replies are checked, and clicking it at
		// position 2 opens its detail screen.
		reviews.performItemClick(reviews.getChildAt(2), 2, 0);
		host.run(1000);
		assertTrue(host.current() instanceof ReviewDetailActivity);
		// The detail must show the review's own text and its existing replies.
		for (String text : new String[] { "旧剑好看", "开头很克制", "谢谢喜欢，后面还有。", "等更新！" }) {
			assertTrue(host.screen(), host.screen().contains(text));
		}
		ListView replies = (ListView) host.current().findViewById(R.id.replyList);
		EditText input = (EditText) host.current().findViewById(R.id.emoticon_edit);
		input.setText("好书");
		click(R.id.emoticon_send);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The list is scrolled to its end so the row of the new reply is bound before the screen
		// text is read.
		replies.setSelection(replies.getCount() - 1);
		host.run(200);
		assertTrue(host.screen(), host.screen().contains("好书"));

		// a tap on 青山客's reply makes the next reply an answer to it
		replies.setSelection(0);
		host.run(200);
		// The item at position 1 is the reply by this author. Its replyId is used below to ask the
		// server for the answers stored under it.
		JSONObject reply = (JSONObject) replies.getItemAtPosition(1);
		assertEquals("青山客", JsonUtil.getString(reply, "author"));
		// Tapping the reply fills the input with the answer prefix, and the text appended to it is
		// sent as an answer to that reply.
		replies.performItemClick(replies.getChildAt(1), 1, 0);
		assertEquals("回复@青山客：", input.getText().toString());
		input.append("辛苦了");
		click(R.id.emoticon_send);
		replies.setSelection(replies.getCount() - 1);
		host.run(200);
		assertTrue(host.screen(), host.screen().contains("回复@青山客：辛苦了"));
		// The server is asked for the answers under that reply (the path is passed as it stands),
		// which shows the answer was stored against the reply and not only drawn.
		JSONObject answers = TestServer.send("/reply/list/" + JsonUtil.getInt(reply, "replyId") + "/7", null, false);
		assertTrue(answers.toString(), answers.toString().contains("回复@青山客：辛苦了"));
	}

	@Test
	public void aReviewWrittenAfterARotationComesFirst() {
		TestServer.login("reader@test.com");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewListActivity.class).putExtra("bookId", 1)
				.putExtra("authorId", 2).putExtra("bookName", "青云剑歌");
		// The screen is built through a controller instead of Host so that recreate can replace it
		// the way a rotation does.
		ActivityController<ReviewListActivity> controller = Robolectric.buildActivity(ReviewListActivity.class, intent).setup();
		host.run(1000);
		// recreate swaps in a new activity, and controller.get() returns that new one.
		controller.recreate();
		host.run(1000);
		ReviewListActivity activity = controller.get();
		activity.findViewById(R.id.img_edit_review).performClick();
		// The edit screen never runs. Its started intent is taken only so a result can be handed
		// back against it.
		Intent edit = shadowOf(activity).getNextStartedActivity();
		// what the edit screen sends and hands back
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", "新评");
		params.put("content", "开头很克制，好看。");
		// The review is posted to the server directly, and the data part of the answer becomes the
		// extra handed back, as the edit screen would do.
		JSONObject written = TestServer.send("/review/add/1", params, false);
		// The result arrives with the fragment's request code, so the recreated list must route it
		// to the newest tab and put the review at the top.
		shadowOf(activity).receiveResult(edit, ReviewListFragment.REQUEST_CODE,
				new Intent().putExtra("review", JsonUtil.getJSONObject(written, "data").toString()));
		host.run(200);
		ListView newest = (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.reviewList + ":0").getView().findViewById(R.id.list_view);
		assertEquals("新评", text(newest, 0, R.id.title));
	}

	@Test
	public void aReplySentWhileMoreRepliesRemainIsTheLastRow() {
		TestServer.login("reader@test.com");
		openReviews();
		ListView reviews = tab(0);
		// The id of the review in row 2 is read from its JSON item so that ten replies can be
		// added to it before its detail opens.
		int reviewId = JsonUtil.getInt((JSONObject) reviews.getItemAtPosition(2), "reviewId");
		for (int i = 0; i < 10; i++) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("content", "跟帖" + i);
			TestServer.send("/reply/add/6/" + reviewId, params, false);
		}
		reviews.performItemClick(reviews.getChildAt(2), 2, 0);
		host.run(1000);
		ListView replies = (ListView) host.current().findViewById(R.id.replyList);
		// Header and footer views are subtracted so that only replies are counted, ten of them.
		assertEquals(10, replies.getCount() - replies.getHeaderViewsCount() - replies.getFooterViewsCount());
		((EditText) host.current().findViewById(R.id.emoticon_edit)).setText("好书");
		click(R.id.emoticon_send);
		// at the end of the list no more pages come after it
		replies.setSelection(replies.getCount() - 1);
		host.run(1500);
		// Eleven rows: the ten that were loaded and the one just sent, with nothing appended after
		// it.
		assertEquals(11, replies.getCount() - replies.getHeaderViewsCount() - replies.getFooterViewsCount());
	}

	@Test
	public void writingWhenLoggedOutOpensTheLoginScreen() {
		// When not logged in, the edit button leads to the login screen instead of the editor.
		openReviews();
		click(R.id.img_edit_review);
		assertTrue(host.current() instanceof UserLoginActivity);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		TestServer.login("reader@test.com");
		// Twelve more reviews give the book more than one page, and the first page holds 10 rows.
		for (int i = 0; i < 12; i++) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("name", "评" + i);
			params.put("content", "第" + i + "条");
			TestServer.send("/review/add/1", params, false);
		}
		openReviews();
		ListView list = tab(0);
		assertEquals(10, list.getCount() - list.getFooterViewsCount());
		list.setSelection(list.getCount() - 1);
		host.run(1500);
		// Scrolling to the last row pulls the next page, which takes the list from 10 to 15 rows,
		// footer excluded.
		assertEquals(15, list.getCount() - list.getFooterViewsCount());
	}
}
