/*
 * Tests the feedback conversation against the test server. A support reply added on the server
 * shows as the first row with a time line. A one-character message leaves send disabled, while a
 * longer one is appended, clears the input and is stored. Each check builds a fresh row through
 * getView, so what a row shows depends only on the adapter's data. Wait.until polls until a load
 * or a send has finished.
 */
package com.solviro.reader.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.application.ReaderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ReplacementServer;

/** Feedback: the conversation with support, and sending a message. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void showsTheConversationAndSendsAMessageOfTwoCharactersOrMore() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		// The support reply is added on the server before the screen opens, so the first load
		// finds it.
		server.addFeedbackReply(server.userId("reader@test.com"), "您好，有问题请留言");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				new Intent(ReaderApplication.getInstance(), FeedbackActivity.class)).setup().get();
		ListView list = (ListView) feedback.findViewById(R.id.listView_feedback);
		Wait.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("您好，有问题请留言", row(list, 0, R.id.text_body));
		// The first row shows its time line.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.time_line).getVisibility());

		TextView input = (TextView) feedback.findViewById(R.id.emoticon_edit);
		View send = feedback.findViewById(R.id.emoticon_send);
		input.setText("好");
		// One character keeps send disabled, and the click below must add nothing.
		assertFalse(send.isEnabled());
		send.performClick();
		input.setText("书架同步很快");
		send.performClick();
		Wait.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("书架同步很快", row(list, 1, R.id.text_body));
		// sent within a minute of the answer: no time line of its own
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.time_line).getVisibility());
		// A successful send clears the input.
		assertEquals("", input.getText().toString());
		// The server holds two items, the reply and the message, so the send was stored and not
		// only drawn.
		assertEquals(2, TestServer.send("/feedback?size=20&lastFeedbackId=0", null, false).optJSONArray("data").length());
	}

	@Test
	public void aRecreatedScreenShowsOneConversation() {
		TestServer.start();
		TestServer.login("reader@test.com");
		ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class,
				new Intent(ReaderApplication.getInstance(), FeedbackActivity.class)).setup();
		// After a recreate the frame must hold one child, so the fragment is not added a second
		// time on top of the restored one.
		controller.recreate();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.feedback_frame)).getChildCount());
	}

	private static String row(ListView list, int position, int id) {
		// The row view is bound with a null convertView, so no recycled view is read.
		ListAdapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
	}
}
