/*
 * Deletes chapter visit records for one book or for every book, through direct SQL on the shared
 * database.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.common.db.Database;

/**
 * 章节访问记录（表 ChapterVisitor）
 */
public class ChapterVisitorService {

	public static void delBook(int bookId) {
		Database.execSql("DELETE FROM ChapterVisitor WHERE bookId = ?", new Object[] { bookId });
	}

	public static void delAll() {
		Database.execSql("DELETE FROM ChapterVisitor");
	}
}
