/*
 * Reads, writes and deletes per-book bookmarks in the Bookmark table; every lookup and delete is
 * keyed by bookId.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.Bookmark;

/**
 * 书签（表 Bookmark），每本书一个
 */
public class BookmarkDao {

	/**
	 * @return 没有书签时返回 null
	 */
	public static Bookmark getBookmark(int bookId) {
		Cursor c = Database.findAllBySql("SELECT bookId, chapterId, position, createTime FROM Bookmark WHERE bookId = ?",
				new String[] { String.valueOf(bookId) });
		try {
			// moveToFirst is false when there are no rows; the finally block still closes the
			// cursor.
			if (!c.moveToFirst()) {
				return null;
			}
			// Only the first row is read.
			Bookmark bookmark = new Bookmark();
			bookmark.setBookId(c.getInt(0));
			bookmark.setChapterId(c.getInt(1));
			bookmark.setPosition(c.getInt(2));
			bookmark.setCreateTime(c.getLong(3));
			return bookmark;
		} finally {
			c.close();
		}
	}

	/** 加入或替换这本书的书签 */
	public static void updateBookmark(Bookmark bookmark) {
		// createTime is stored exactly as the caller set it; nothing here stamps it.
		Database.execSql("INSERT OR REPLACE INTO Bookmark (bookId, chapterId, position, createTime) VALUES (?,?,?,?)",
				new Object[] { bookmark.getBookId(), bookmark.getChapterId(), bookmark.getPosition(),
						bookmark.getCreateTime() });
	}

	public static void delBookmark(int bookId) {
		Database.execSql("DELETE FROM Bookmark WHERE bookId = ?", new Object[] { bookId });
	}

	public static void delBookmarkAll() {
		Database.execSql("DELETE FROM Bookmark");
	}
}
