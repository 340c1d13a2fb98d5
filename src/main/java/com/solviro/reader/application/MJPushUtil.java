/*
 * Keeps the device's push tags in step with the bookshelf. Each call hands JPush a complete tag
 * set under one sequence number, with the no_book tag standing in for an empty or null shelf.
 */
package com.solviro.reader.application;

import android.content.Context;

import com.solviro.reader.model.domain.Book;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送标签：书架上每本书一个标签 book_<id>，好让这些书更新时收到推送
 */
public class MJPushUtil {
	private static final int SEQUENCE = 1;
	static final String NO_BOOK_TAG = "no_book";

	public static void registerBookTags(Context context, List<Book> books) {
		if (books == null || books.isEmpty()) {
			registerNoBookTags(context);
			return;
		}
		// A set is used so repeated books give one tag; books 12 and 40 give book_12 and book_40.
		Set<String> tags = new HashSet<String>();
		for (Book book : books) {
			tags.add("book_" + book.getBookId());
		}
		JPushInterface.setTags(context, SEQUENCE, tags);
	}

	/** 书架为空 */
	public static void registerNoBookTags(Context context) {
		Set<String> tags = new HashSet<String>();
		tags.add(NO_BOOK_TAG);
		JPushInterface.setTags(context, SEQUENCE, tags);
	}

	/** 退出登录时清除 */
	public static void cleanAllTags(Context context) {
		JPushInterface.cleanTags(context, SEQUENCE);
	}
}
