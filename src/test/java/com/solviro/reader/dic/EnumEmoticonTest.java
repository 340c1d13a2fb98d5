/*
 * Checks that textToEmotion keeps every character of its input and lays an ImageSpan over each
 * known code, and that null gives an empty Spanned.
 */
package com.solviro.reader.dic;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnumEmoticonTest {

	@Test
	public void everyKnownCodeBecomesAnImageAndOtherTextStays() {
		Spanned text = (Spanned) EnumEmoticon.textToEmotion("好[微笑]看[赞][微笑][不存在]",
				RuntimeEnvironment.getApplication());
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		// The two [微笑] and the one [赞] make 3. The unknown [不存在] stays text, and the first span
		// starts at 1, right after 好.
		assertEquals(3, spans.length);
		assertEquals("好[微笑]看[赞][微笑][不存在]", text.toString());
		assertEquals(1, text.getSpanStart(spans[0]));
		assertEquals(0, ((Spanned) EnumEmoticon.textToEmotion(null, RuntimeEnvironment.getApplication())).length());
	}
}
