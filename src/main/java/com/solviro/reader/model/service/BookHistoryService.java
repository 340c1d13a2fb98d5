/*
 * Keeps the reader's book browsing history by turning server JSON into Book objects and handing
 * them to BookHistoryDao, which holds the stored records. addBookToHistory always inserts. The
 * addOrUpdateHistory overloads first look the bookId up in the history store and then either
 * insert or update. Reads pass straight through to the same DAO.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.model.dao.BookHistoryDao;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.JsonUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍的历史浏览记录
 */
public class BookHistoryService {
	private  static final String TAG ="BookHistoryService" ;
	
	
	/**
	 * Scans the array for an entry whose "bookId" equals the book's id and stops at the first
	 * match, so an empty array gives false.
	 */
	private static boolean hasBook(Book book,JSONArray jsArray) {
		boolean has =false;
		for(int i=0;i<jsArray.length();i++){
			JSONObject js = JsonUtil.getJSONObject(jsArray, i);
			int  bookId = JsonUtil.getInt(js, "bookId");
			if(bookId ==book.getBookId()){
				has = true;
				break;
				
			}
		}
		return has;
	}
	
	/**
	 * Returns the first book in the list with this id. It returns null for a null or empty list,
	 * for id 0, or when nothing matches.
	 */
	private static Book getBook(List<Book> list,int bookId){
		Book book = null;
		if(list==null || list.size()==0 || bookId==0){
			return book;
		}
		for(Book bok :list){
			if(bok.getBookId() ==bookId){
				book = bok;
				break;
			}
		}
		return book;
	}
	
	/**
	 *  获取历史记录的书列表
	 * @return
	 */
	public static List<Book> listBookHistory(){
		return  BookHistoryDao.listBookHistory();
	}
	
	/**
	 *  根据书ID 获取书对象
	 * @param bookId
	 * @return
	 */
	public static Book getBook(int bookId){
		return BookHistoryDao.getBook(bookId);
	}
	
	
	
	/**
	 * Inserts without looking in the store first, unlike addOrUpdateHistory. A Book whose id is 0
	 * is skipped.
	 */
	public static void addBookToHistory(JSONObject  bookJSONObj){
		Book book = getBook(bookJSONObj);
		if(book.getBookId()==0){
			return;
		}
		BookHistoryDao.addHistory(book);
	}
	
	/**
	 * 根据json 获得一个Book 对象
	 * @param bookJSONObj
	 * @return
	 */
	public static Book getBook(JSONObject bookJSONObj){
		// The strict getInt/getString/getLong calls throw JSONException on a missing or mistyped
		// key before any setter runs. The caller then gets the new Book with no fields set rather
		// than null, which is why callers test getBookId() against 0.
		Book book = new Book();
		
		int bookId;
		String bookName;
		
		int authorId;
		String authorName;
		String iconUrlSmall;
		int lastChapterId;
		String lastChapterName;
		String introduce;
		int bookStatus;
		int finished;
		Date updateTime;
		
		try {
			
			bookId = bookJSONObj.getInt("bookId");
			bookName = bookJSONObj.getString("name");
			authorName = bookJSONObj.getString("author");
			iconUrlSmall = bookJSONObj.getString("iconUrlSmall");
			
			lastChapterId =bookJSONObj.getInt("lastChapterId");
			lastChapterName = bookJSONObj.getString("lastChapterName");
			introduce = bookJSONObj.getString("introduce");
			
			// The long goes through Date and back out with getTime(), so the stored time is the
			// raw "updateTime" number unchanged.
			updateTime = new Date(bookJSONObj.getLong("updateTime"));
			bookStatus = bookJSONObj.getInt("bookStatus");
			authorId = bookJSONObj.getInt("authorId");
			finished = JsonUtil.getInt(bookJSONObj,"finished");
			
			book.setAuthorId(authorId);
			book.setAuthorName(authorName);
			book.setBookId(bookId);
			book.setBookName(bookName);
			book.setIconUrlSmall(iconUrlSmall);
			book.setIntroduce(introduce);
			book.setLastChapterId(lastChapterId);
			book.setLastChapterName(lastChapterName);
			book.setNotifyNum(0);
			book.setUpdateTime(updateTime.getTime());
			book.setBookStatus(bookStatus);
			book.setFinished(finished);
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return book;
		
	}
	
	/**
	 * 删除所有历史记录
	 */
	public static void delHistoryAll(){
		BookHistoryDao.delBookHistoryAll();
	}
	
	/**
	 *  添加或更新历史记录
	 * @param bookJSONObj
	 */
	public static void addOrUpdateHistory(JSONObject bookJSONObj){
		// The history store decides between insert and update by bookId. A JSON object missing a
		// required field yields an empty Book, whose id 0 is no book, so nothing is stored.
		Book book =  getBook(bookJSONObj);
		if(book.getBookId()==0){
			return;
		}
		Book dbBook = getBook(book.getBookId());
		if(dbBook==null){
			BookHistoryDao.addHistory(book);
		}else{
			BookHistoryDao.updateHistory(book);
		}
		
	}
	
	
	/**
	 * Unlike the JSON overload there is no id-0 check here. The lookup goes through getBook(int),
	 * that is, the history store.
	 */
	public static void addOrUpdateHistory(Book book){
		Book dbBook = getBook(book.getBookId());
		if(dbBook==null){
			BookHistoryDao.addHistory(book);
		}else{
			BookHistoryDao.updateHistory(book);
		}
		
	}
	
}
