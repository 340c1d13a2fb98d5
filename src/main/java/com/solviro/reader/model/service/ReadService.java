/*
 * Converts between a character offset in a chapter and a page index by summing the text lengths of
 * the pages in order.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.page.Page;

import java.util.List;

/**
 * 阅读位置：章节里的字符位置与页码的换算
 */
public class ReadService {

	/** 这一页第一个字在章节里的位置 */
	public static int getPositionByIndex(List<Page> pages, int pageIndex) {
		int position = 0;
		for (int i = 0; i < pageIndex && i < pages.size(); i++) {
			position += pages.get(i).getTextLength();
		}
		return position;
	}

	/** 含有这个位置的页；超出时为最后一页 */
	public static int getIndexByPosition(List<Page> pages, int position) {
		// Example: with page lengths 100, 120 and 80, position 220 passes pages 0 and 1 and lands
		// on page 2. Position 500, past the end, also gives 2. An empty list gives 0.
		int start = 0;
		for (int i = 0; i < pages.size(); i++) {
			start += pages.get(i).getTextLength();
			if (position < start) {
				return i;
			}
		}
		return Math.max(0, pages.size() - 1);
	}
}
