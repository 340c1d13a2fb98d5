/*
 * Posts one review holding two emoticon codes and one feedback holding one code through the test
 * server. It then opens the review list and the feedback screen and counts the image spans in the
 * visible text views that show each post. The expected counts equal the number of codes in each
 * posted text, so every code must become an image and nothing else may.
 */
package com.solviro.reader.dic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.TestServer;
import com.solviro.reader.activity.review.ReviewListActivity;
import com.solviro.reader.activity.setting.FeedbackActivity;
import com.solviro.reader.application.ReaderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Emoticon codes written in reviews and feedback show as images on their screens. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonScreensTest {

	/** How many emoticon images the shown texts that hold the text carry. */
	private static int images(View view, String text) {
		// Walks the view tree depth-first. A shown TextView whose text contains the needle and is
		// Spanned adds its ImageSpan count, every ViewGroup adds the counts of its children, and
		// any other view adds 0.
		int n = 0;
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)
				&& ((TextView) view).getText() instanceof Spanned) {
			Spanned s = (Spanned) ((TextView) view).getText();
			n += s.getSpans(0, s.length(), ImageSpan.class).length;
		}
		// The instanceof test sits in the loop condition, so a plain view runs no iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			n += images(((ViewGroup) view).getChildAt(i), text);
		}
		return n;
	}

	private static Map<String, Object> params(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		// Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException at
		// the last key, and a non-String key throws ClassCastException.
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void codesInReviewsAndFeedbackShowAsImages() {
		TestServer.start();
		TestServer.login("reader@test.com");
		TestServer.send("/review/add/1", params("name", "好书", "content", "太好看了[微笑][赞]"), false);
		TestServer.send("/feedback", params("content", "翻页很顺[微笑]", "remark", ""), false);
		Host host = new Host();

		Activity reviews = host.start(new Intent(ReaderApplication.getInstance(), ReviewListActivity.class)
				.putExtra("bookId", 1).putExtra("bookName", "青云剑歌"));
		host.run(1500);
		// 太好看了 is the start of the review content, so only the view with that review is counted,
		// and its [微笑][赞] give 2.
		assertEquals(2, images(reviews.getWindow().getDecorView(), "太好看了"));

		Activity feedback = host.start(new Intent(ReaderApplication.getInstance(), FeedbackActivity.class));
		host.run(1500);
		assertEquals(1, images(feedback.getWindow().getDecorView(), "翻页很顺"));
	}
}
