/*
 * Follow state of a book, stored as 0 or 1 in Book.followStatus through BookDao.
 */
package com.solviro.reader.dic;

/**
 * 图书的追书状态
 */
public enum EnumFollowStatus {
	UNFOLLOW(0), FOLLOW(1);

	private final int value;

	EnumFollowStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
