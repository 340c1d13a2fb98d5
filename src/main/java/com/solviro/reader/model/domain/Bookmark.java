/*
 * Plain value object for a book's saved reading spot, read and written by BookmarkDao.
 */
package com.solviro.reader.model.domain;

/**
 * 书签：每本书一个，position 是章节内的字符位置
 */
public class Bookmark {
	private int bookId;
	private int chapterId;
	private int position;
	/**
	 * Stored as given by BookmarkDao.updateBookmark and never set automatically.
	 */
	private long createTime;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
