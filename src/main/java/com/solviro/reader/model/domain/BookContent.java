/*
 * Holds one book's table of contents as raw bytes keyed by bookId; the array is kept as passed,
 * not copied.
 */
package com.solviro.reader.model.domain;

/**
 * 一本书的目录（ChapterProto 的字节），表 BookContent 的一行
 */
public class BookContent {
	private int bookId;
	private byte[] content;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
