/*
 * Reads and writes shelf books in the Book table through the shared Database helper. COLUMNS,
 * readBook and values fix one column order, which BookHistoryDao reuses, so the thirteen common
 * fields are always read and bound in the same positions. Every query here selects COLUMNS plus
 * positionInShelf as column 13, and list copies that value into each Book.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.dic.EnumFollowStatus;
import com.solviro.reader.model.domain.Book;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 书架（表 Book）
 */
public class BookDao {
	/**
	 * Changing the order or number of columns here means changing readBook, values, every INSERT's
	 * placeholder count and BookHistoryDao to match.
	 */
	static final String COLUMNS = "bookId, bookName, authorId, authorName, iconUrlSmall, updateTime, "
			+ "lastChapterId, lastChapterName, introduce, notifyNum, followStatus, bookStatus, finished";

	/** 按 COLUMNS 的顺序读一行 */
	static Book readBook(Cursor c) {
		Book book = new Book();
		book.setBookId(c.getInt(0));
		book.setBookName(c.getString(1));
		book.setAuthorId(c.getInt(2));
		book.setAuthorName(c.getString(3));
		book.setIconUrlSmall(c.getString(4));
		book.setUpdateTime(c.getLong(5));
		book.setLastChapterId(c.getInt(6));
		book.setLastChapterName(c.getString(7));
		book.setIntroduce(c.getString(8));
		book.setNotifyNum(c.getInt(9));
		book.setFollowStatus(c.getInt(10));
		book.setBookStatus(c.getInt(11));
		book.setFinished(c.getInt(12));
		return book;
	}

	/** 与 COLUMNS 顺序相同的值 */
	static Object[] values(Book book) {
		return new Object[] { book.getBookId(), book.getBookName(), book.getAuthorId(), book.getAuthorName(),
				book.getIconUrlSmall(), book.getUpdateTime(), book.getLastChapterId(), book.getLastChapterName(),
				book.getIntroduce(), book.getNotifyNum(), book.getFollowStatus(), book.getBookStatus(),
				book.getFinished() };
	}

	private static List<Book> list(String sql, String... args) {
		// Always returns a list, empty when no row matches; the cursor is closed even if reading a
		// row throws.
		List<Book> list = new ArrayList<Book>();
		Cursor c = Database.findAllBySql(sql, args);
		try {
			while (c.moveToNext()) {
				Book book = readBook(c);
				// Column 13 exists only because every caller selects positionInShelf straight
				// after COLUMNS.
				book.setPositionInShelf(c.getLong(13));
				list.add(book);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static void addBook(Book book) {
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
		// take the extra argument.
		List<Object> args = new ArrayList<Object>(Arrays.asList(values(book)));
		args.add(book.getPositionInShelf());
		// Fourteen placeholders: thirteen for COLUMNS and one for positionInShelf.
		Database.execSql("INSERT INTO Book (" + COLUMNS + ", positionInShelf) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				args.toArray());
	}

	/** 按更新时间，新的在前 */
	public static List<Book> listBookShelf() {
		return list("SELECT " + COLUMNS + ", positionInShelf FROM Book ORDER BY updateTime DESC");
	}

	/** 按书架位置，大的在前 */
	public static List<Book> listBookShelfOrderByPosition() {
		return list("SELECT " + COLUMNS + ", positionInShelf FROM Book ORDER BY positionInShelf DESC");
	}

	/**
	 * @return 不在书架上时返回 null
	 */
	public static Book getBook(int bookId) {
		List<Book> list = list("SELECT " + COLUMNS + ", positionInShelf FROM Book WHERE bookId = ?",
				String.valueOf(bookId));
		// If several rows share the bookId, only the first is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 更新书的各列；positionInShelf 只在书给出了位置时更新
	 */
	public static void updateBook(Book book) {
		List<Object> args = new ArrayList<Object>(Arrays.asList(values(book)));
		// The position is bound twice, once for the CASE test and once as the new value, and
		// bookId is bound last for WHERE. For example, a Book with positionInShelf 0 keeps its
		// stored position, while 5 overwrites it with 5.
		args.add(book.getPositionInShelf());
		args.add(book.getPositionInShelf());
		args.add(book.getBookId());
		Database.execSql("UPDATE Book SET bookId = ?, bookName = ?, authorId = ?, authorName = ?, iconUrlSmall = ?, "
				+ "updateTime = ?, lastChapterId = ?, lastChapterName = ?, introduce = ?, notifyNum = ?, "
				+ "followStatus = ?, bookStatus = ?, finished = ?, "
				+ "positionInShelf = CASE WHEN ? > 0 THEN ? ELSE positionInShelf END WHERE bookId = ?",
				args.toArray());
	}

	public static void updateBookNotifyNum(int bookId, int notifyNum) {
		Database.execSql("UPDATE Book SET notifyNum = ? WHERE bookId = ?", new Object[] { notifyNum, bookId });
	}

	public static void updateBookFollowStatus(int bookId, EnumFollowStatus followStatus) {
		// Stores the enum's numeric value, 0 or 1.
		Database.execSql("UPDATE Book SET followStatus = ? WHERE bookId = ?",
				new Object[] { followStatus.getValue(), bookId });
	}

	public static void updateBookPositionInShelf(int bookId, long position) {
		Database.execSql("UPDATE Book SET positionInShelf = ? WHERE bookId = ?", new Object[] { position, bookId });
	}

	public static void updateBookStatus(int bookId, int bookStatus) {
		Database.execSql("UPDATE Book SET bookStatus = ? WHERE bookId = ?", new Object[] { bookStatus, bookId });
	}

	public static void delBook(int bookId) {
		// Affects only the Book table.
		Database.execSql("DELETE FROM Book WHERE bookId = ?", new Object[] { bookId });
	}

	public static void delBookAll() {
		Database.execSql("DELETE FROM Book");
	}
}
