/*
 * Thin wrapper over BookmarkDao for reading, writing and deleting the bookmark kept per book id.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.model.dao.BookmarkDao;
import com.solviro.reader.model.domain.Bookmark;

import java.util.Date;

/**
 *  Bookmark Service
 */
public class BookmarkService {
	
	public static Bookmark getBookmark(int bookId){
		return BookmarkDao.getBookmark(bookId);
	}
	
	
	/**
	 * Stamps the bookmark with the current time in milliseconds. A chapterId of 0 or below writes
	 * nothing.
	 */
	public static void updateBookmark(int bookId,int chapterId,int position){
		Bookmark bookmark = new Bookmark();
		bookmark.setCreateTime(new Date().getTime());
		bookmark.setChapterId(chapterId);
		bookmark.setPosition(position);
		bookmark.setBookId(bookId);
		if(chapterId>0){
			BookmarkDao.updateBookmark(bookmark);
		}
	}
	
	public static void delBookmark(int bookId){
		BookmarkDao.delBookmark(bookId);
	}
	
	public static void delBookmarkAll(){
		BookmarkDao.delBookmarkAll();
	}
	
}
