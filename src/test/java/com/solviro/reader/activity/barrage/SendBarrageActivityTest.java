/*
 * Opens SendBarrageActivity for chapter 102 as a logged-in reader and drives its input. A blank
 * text is refused with a toast. Text plus an emoticon is sent, announced by broadcast and stored
 * on the server, after which the screen closes. Logged out, a send opens the login screen instead.
 */
package com.solviro.reader.activity.barrage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;

import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumEmoticon;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Writing one barrage for a chapter, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SendBarrageActivityTest {
	/**
	 * Content of every send-complete broadcast, in arrival order.
	 */
	private final List<String> sent = new ArrayList<String>();
	private SendBarrageActivity activity;
	private EditText text;

	@Before
	public void open() {
		TestServer.start();
		TestServer.login("reader@test.com");
		// Registered before the activity is built, so no broadcast from it is missed.
		ReaderApplication.getInstance().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent.getStringExtra("content"));
			}
		}, new IntentFilter("action_send_danmaku_complete"));
		activity = Robolectric.buildActivity(SendBarrageActivity.class,
				new Intent(ReaderApplication.getInstance(), SendBarrageActivity.class).putExtra("chapterId", 102)).setup().get();
		text = (EditText) activity.findViewById(R.id.editText);
	}

	private void send() {
		activity.findViewById(R.id.emoticon_send).performClick();
	}

	@Test
	public void aBarrageWithAnEmoticonIsSentAnnouncedAndTheScreenCloses() {
		// Only spaces counts as empty: a toast, and nothing is sent.
		text.setText("  ");
		send();
		assertEquals("请输入吐槽内容", ShadowToast.getTextOfLatestToast());

		text.setText("师兄好");
		text.setSelection(text.length());
		// The toggle shows the emoticon grid; item 0 inserts the SMILE code at the cursor, drawn
		// as one image span.
		activity.findViewById(R.id.emoticon_toggle).performClick();
		((GridView) activity.findViewById(R.id.emoticon_grid)).performItemClick(null, 0, 0);
		assertEquals("师兄好" + EnumEmoticon.SMILE.getCode(), text.getText().toString());
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
		send();
		// The loading view is up while the request runs.
		assertTrue(activity.findViewById(R.id.loading_view).isShown());
		Wait.until(() -> !sent.isEmpty());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("师兄好" + EnumEmoticon.SMILE.getCode(), sent.get(0));
		// 200 ms of simulated time is enough for the screen to finish after its success.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(activity.isFinishing());
		// Newest first (isAsc=false), so the first reply is the one just sent.
		JSONArray replies = TestServer.send("/reply/list/102/4?pageSize=100&isAsc=false", null, false).optJSONArray("data");
		assertEquals(sent.get(0), replies.optJSONObject(0).optString("content"));
	}

	@Test
	public void loggedOutItOpensTheLoginScreen() {
		// Logged out after the screen opened; the text is not blank, so the send reaches the login
		// check rather than the empty-text toast.
		ReaderApplication.getInstance().logout();
		text.setText("师兄好");
		send();
		// Waits until the screen has asked to start an activity.
		Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
