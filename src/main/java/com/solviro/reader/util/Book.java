/*
 * Builds one shelf entry, either from server JSON or from the stored book model, and exposes the
 * same fields both ways.
 */
package com.solviro.reader.util;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 书架（首页栏目）里的一项：一本书，或 bookId 为 0 的广告
 */
public class Book implements Serializable {
	private static final long serialVersionUID = 1L;

	public int bookId;
	public String bookName;
	public String iconUrlSmall;
	/** 横幅图，空时用封面 */
	public String imageUrl;
	/** 广告的链接，图书为空 */
	public String url;

	public Book(JSONObject json) {
		bookId = JsonUtil.getInt(json, "bookId");
		bookName = JsonUtil.getString(json, "bookName");
		iconUrlSmall = JsonUtil.getString(json, "iconUrlSmall");
		imageUrl = JsonUtil.getString(json, "imageUrl");
		url = JsonUtil.getString(json, "url");
	}

	/**
	 * Only the id, name and small icon are copied; imageUrl and url stay null, so the entry is a
	 * plain book with no banner.
	 */
	public Book(com.solviro.reader.model.domain.Book book) {
		bookId = book.getBookId();
		bookName = book.getBookName();
		iconUrlSmall = book.getIconUrlSmall();
	}

	public int getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getIconUrlSmall() {
		return iconUrlSmall;
	}
}
