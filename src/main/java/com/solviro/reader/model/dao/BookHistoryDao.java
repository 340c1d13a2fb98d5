/*
 * Keeps reading history in BookHistory, using BookDao's column order and row reader with readTime
 * as the extra column 13. Writes use INSERT OR REPLACE and always stamp the current time, so
 * reading a book again refreshes its entry.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.Book;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 阅读历史（表 BookHistory），readTime 是最后阅读的时间
 */
public class BookHistoryDao {

	private static List<Book> list(String sql, String... args) {
		List<Book> list = new ArrayList<Book>();
		Cursor c = Database.findAllBySql(sql, args);
		try {
			while (c.moveToNext()) {
				Book book = BookDao.readBook(c);
				// readTime comes from column 13, the column each query selects after COLUMNS.
				book.setReadTime(c.getLong(13));
				list.add(book);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 最近读的在前 */
	public static List<Book> listBookHistory() {
		return list("SELECT " + BookDao.COLUMNS + ", readTime FROM BookHistory ORDER BY readTime DESC");
	}

	public static Book getBook(int bookId) {
		List<Book> list = list("SELECT " + BookDao.COLUMNS + ", readTime FROM BookHistory WHERE bookId = ?",
				String.valueOf(bookId));
		// Null when the book has no history row.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 记下这本书，阅读时间为现在 */
	public static void addHistory(Book book) {
		List<Object> args = new ArrayList<Object>(Arrays.asList(BookDao.values(book)));
		// The time is taken here, not from the Book, so any readTime already set on the book is
		// ignored.
		args.add(System.currentTimeMillis());
		Database.execSql("INSERT OR REPLACE INTO BookHistory (" + BookDao.COLUMNS
				+ ", readTime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", args.toArray());
	}

	/** 更新这本书，阅读时间为现在 */
	public static void updateHistory(Book book) {
		// Same statement as addHistory, since INSERT OR REPLACE both adds and updates.
		addHistory(book);
	}

	public static void delBookHistoryAll() {
		Database.execSql("DELETE FROM BookHistory");
	}
}
