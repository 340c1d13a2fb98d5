/*
 * Cuts a forty-paragraph chapter into pages at two font sizes. It checks that no text is lost or
 * duplicated across the pages and that a larger font needs more pages.
 */
package com.solviro.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solviro.reader.widget.ReadFontView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Pagination as the reader asks for it (BaseReadFragment.dealContent). */
@RunWith(RobolectricTestRunner.class)
public class PageManagerTest {
	private static final String TITLE = "第一章 开端";
	private static final int WIDTH = 40, HEIGHT = 600;

	private static String chapter() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			text.append("第").append(i).append("段，风从山那边吹过来，带着雨的味道，他站在门口看了很久 Hello world。\n");
		}
		return text.toString();
	}

	private static List<Page> cut(int fontSize) {
		return PageManager.newDealContent(new PageWorker(), TITLE, chapter(), null, WIDTH, HEIGHT,
				ReadFontView.EnumReadVerticalSpacing.SPACING2, fontSize, null, 0xFF000000);
	}

	@Test
	public void aLongChapterCutsIntoPagesThatHoldAllItsText() {
		List<Page> pages = cut(20);
		assertTrue(pages.size() > 1);
		StringBuilder shown = new StringBuilder();
		int length = 0;
		for (Page page : pages) {
			length += page.getTextLength();
			for (Line line : page.getList()) {
				for (Word word : line.getWlist()) {
					shown.append(word.getText());
				}
			}
		}
		// The words hold the title followed by the chapter without its line breaks, and the pages'
		// getTextLength values add up to the same character count.
		String expected = TITLE + chapter().replace("\n", "");
		assertEquals(expected, shown.toString());
		assertEquals(expected.length(), length);
	}

	@Test
	public void aLargerFontGivesMorePages() {
		// Each call builds a new PageWorker and a new chapter string, so the only difference
		// between the two results is the font size.
		assertTrue(cut(30).size() > cut(20).size());
	}
}
