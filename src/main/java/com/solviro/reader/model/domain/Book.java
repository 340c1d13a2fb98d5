/*
 * Serializable value object for a book on the shelf or in the history. BookDao.readBook fills it
 * and BookDao.values writes it out. positionInShelf is set only from the Book table and readTime
 * only from BookHistory, so each stays zero on books from the other table. checked is view state
 * only and is never stored.
 */
package com.solviro.reader.model.domain;

import com.solviro.reader.util.StringUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 书架与阅读历史里的一本书（表 Book / BookHistory 的一行）
 */
public class Book implements Serializable {
	private static final long serialVersionUID = 1L;

	private int bookId;
	private String bookName;
	private int authorId;
	private String authorName;
	private String iconUrlSmall;
	/**
	 * Milliseconds since the epoch; listBookShelf sorts by it, newest first.
	 */
	private long updateTime;
	private int lastChapterId;
	private String lastChapterName;
	private String introduce;
	private int notifyNum;
	/**
	 * Holds EnumFollowStatus values, 0 or 1.
	 */
	private int followStatus;
	private int bookStatus;
	/**
	 * Stored and read as an int column, not a boolean.
	 */
	private int finished;
	/**
	 * Zero counts as no position for updateBook, which then keeps the stored position.
	 */
	private long positionInShelf;
	private long readTime;
	/** 书架编辑时是否选中（不存库） */
	private boolean checked;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getIconUrlSmall() {
		return iconUrlSmall;
	}

	public void setIconUrlSmall(String iconUrlSmall) {
		this.iconUrlSmall = iconUrlSmall;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * 更新时间的显示文字，如“10分钟前”
	 */
	public String getShowTime() {
		// Treats updateTime as milliseconds since the epoch; the wording comes from
		// StringUtil.showTime.
		return StringUtil.showTime(new Date(updateTime));
	}

	public int getLastChapterId() {
		return lastChapterId;
	}

	public void setLastChapterId(int lastChapterId) {
		this.lastChapterId = lastChapterId;
	}

	public String getLastChapterName() {
		return lastChapterName;
	}

	public void setLastChapterName(String lastChapterName) {
		this.lastChapterName = lastChapterName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getNotifyNum() {
		return notifyNum;
	}

	public void setNotifyNum(int notifyNum) {
		this.notifyNum = notifyNum;
	}

	public int getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}

	public int getBookStatus() {
		return bookStatus;
	}

	public void setBookStatus(int bookStatus) {
		this.bookStatus = bookStatus;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public long getPositionInShelf() {
		return positionInShelf;
	}

	public void setPositionInShelf(long positionInShelf) {
		// Larger values come first in listBookShelfOrderByPosition.
		this.positionInShelf = positionInShelf;
	}

	/**
	 * 最后阅读时间（阅读历史）
	 */
	public long getReadIime() {
		// Zero unless the book came from BookHistoryDao.
		return readTime;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
