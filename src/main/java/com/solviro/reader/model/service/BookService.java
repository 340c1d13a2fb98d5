/*
 * Manages the bookshelf: it syncs the shelf from server JSON, converts JSON to Book and stores
 * books through BookDao. There are two sync paths. updateBookShelf wipes stored books and content
 * and rebuilds the shelf from the array. updateBookShelfByManual compares the array with the
 * caller's list, changes only what differs, then reloads the list from the store. Both mutate the
 * passed booklist in place and also return it. Deleting a book cascades through the content,
 * bookmark, chapter and chapter-visit services, and the bulk deletes differ in how much of that
 * they keep.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.dic.EnumFollowStatus;
import com.solviro.reader.model.dao.BookDao;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Book Service 
 *
 */
public class BookService {
	private  static final String TAG ="BookService" ;
	
	/***
	 * 如果同步书更新，调用些方法
	 * @param jsonstr
	 * @param booklist
	 * @return
	 */
	public static  List<Book> updateBookShelf(String jsonstr,List<Book> booklist){
		
		// The list is cleared and stored books and content are deleted only when the string parses
		// to an array. A null string or a null parse result leaves the list and the store
		// untouched. delBookAllWithoutLogout keeps bookmarks, chapter files and visit records.
		if(jsonstr!=null){
			JSONArray jsonArray = null;
			try {
				jsonArray = JsonUtil.getJSONArray(jsonstr);
				if(jsonArray!=null){
					booklist.clear();
					delBookAllWithoutLogout(); //删除所有的书信息
					
					for(int i=0;i<jsonArray.length();i++){
						JSONObject bookJSONObj = jsonArray.getJSONObject(i);
						if(bookJSONObj!=null){
							int bookId;
							String bookName;
							
							int authorId;
							String authorName;
							String iconUrlSmall;
							int lastChapterId;
							String lastChapterName;
							String introduce;
							int followStatus;
							int bookStatus;
							int finished;
							Date updateTime;
							
							// The opt readers give 0 or an empty string for missing keys instead
							// of throwing, so a missing key never aborts the loop. Only
							// getJSONObject can throw, for an entry that is not an object, and
							// that ends the loop with earlier books already stored.
							bookId = bookJSONObj.optInt("bookId");
							bookName = bookJSONObj.optString("name");
							authorName = bookJSONObj.optString("author");
							authorId = bookJSONObj.optInt("authorId");
							
							iconUrlSmall = bookJSONObj.optString("iconUrlSmall");
							
							lastChapterId =bookJSONObj.optInt("lastChapterId");
							lastChapterName = bookJSONObj.optString("lastChapterName");
							introduce = bookJSONObj.optString("introduce");
							updateTime = new Date(bookJSONObj.optLong("updateTime"));
							finished = JsonUtil.getInt(bookJSONObj,"finished");
							followStatus =  JsonUtil.getInt(bookJSONObj,"followStatus");
							bookStatus = JsonUtil.getInt(bookJSONObj,"bookStatus");
							// The lookup goes to the store, not the cleared list. A bookId
							// repeated later in the same array is therefore skipped whenever the
							// store already returns the first copy.
							Book book = getBook(bookId);
							if(book ==null){
								
								book = new Book();
								book.setBookId(bookId);
								book.setBookName(bookName);
								book.setAuthorName(authorName);
								book.setIconUrlSmall(iconUrlSmall);
								book.setLastChapterId(lastChapterId);
								book.setUpdateTime(updateTime.getTime());
								book.setLastChapterName(lastChapterName);
								book.setAuthorId(authorId);
								book.setIntroduce(introduce);
								book.setFollowStatus(followStatus);
								book.setNotifyNum(0);
								book.setFinished(finished);
								book.setBookStatus(bookStatus);
								BookDao.addBook(book);
								booklist.add(book);
								//add bookmark
								int chapterId = JsonUtil.getInt(bookJSONObj,"chapterId");
								int position = JsonUtil.getInt(bookJSONObj,"position");
								// BookmarkService writes the bookmark only when chapterId is above
								// 0.
								BookmarkService.updateBookmark(bookId, chapterId, position);
							
							}
						}
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return booklist;
		
	}
	
	/**
	 * Incremental sync against the caller's list. Example: the list holds ids 1 and 2, and the
	 * array holds 2 with a new lastChapterId plus 3. Book 3 is stored with its bookmark. Book 2 is
	 * updated in the store and the list, and its content and chapter cache entry are dropped. Book
	 * 1 is deleted. Because something changed, the list is then reloaded from listBookShelf. When
	 * nothing changes, the list comes back as it was.
	 */
	public static  List<Book> updateBookShelfByManual(String jsonstr,List<Book> booklist){
		if(jsonstr!=null){
			JSONArray jsonArray = null;
			try {
				jsonArray = JsonUtil.getJSONArray(jsonstr);
				if(jsonArray!=null){
					boolean addBook=false; //  是否新增某本书
					boolean update = false;
					for(int i=0;i<jsonArray.length();i++){
						JSONObject bookJSONObj = jsonArray.getJSONObject(i);
						if(bookJSONObj!=null){
							int bookId;
							String bookName;
							
							int authorId;
							String authorName;
							String iconUrlSmall;
							int lastChapterId;
							String lastChapterName;
							String introduce;
							int followStatus;
							int bookStatus;
							int finished;
							long timeTemp = 0;
							Date updateTime;
							
							bookId = bookJSONObj.optInt("bookId");
							bookName = bookJSONObj.optString("name");
							authorName = bookJSONObj.optString("author");
							authorId = bookJSONObj.optInt("authorId") ;
							
							iconUrlSmall = bookJSONObj.optString("iconUrlSmall");
							
							lastChapterId =bookJSONObj.optInt("lastChapterId");
							lastChapterName = bookJSONObj.optString("lastChapterName");
							introduce = bookJSONObj.optString("introduce");
							timeTemp = bookJSONObj.optLong("updateTime");
							updateTime = new Date(timeTemp);
							finished = JsonUtil.getInt(bookJSONObj,"finished");
							followStatus =  JsonUtil.getInt(bookJSONObj,"followStatus");
							bookStatus = JsonUtil.getInt(bookJSONObj,"bookStatus");
							// An entry without "bookId" reads as 0, which getBook(list, 0) never
							// matches, so such entries always take the add branch.
							Book book = getBook(booklist,bookId);
							if(book ==null){
								
								book = new Book();
								book.setBookId(bookId);
								book.setBookName(bookName);
								book.setAuthorName(authorName);
								book.setIconUrlSmall(iconUrlSmall);
								book.setLastChapterId(lastChapterId);
								book.setUpdateTime(updateTime.getTime());
								book.setLastChapterName(lastChapterName);
								book.setAuthorId(authorId);
								book.setIntroduce(introduce);
								book.setFollowStatus(followStatus);
								book.setNotifyNum(0);
								book.setFinished(finished);
								book.setBookStatus(bookStatus);
								// The new book is not appended to booklist, so the deletion pass
								// below cannot remove it. It reaches the list only through the
								// reload at the end.
								BookDao.addBook(book);
								
								//add bookmark
								int chapterId = JsonUtil.getInt(bookJSONObj,"chapterId");
								int position = JsonUtil.getInt(bookJSONObj,"position");
								BookmarkService.updateBookmark(bookId, chapterId, position);
								addBook = true;
							
							}else{
								// Only a changed lastChapterId counts as an update. Other changed
								// fields, such as name or status, are not written for books
								// already in the list.
								if(book.getLastChapterId()!=lastChapterId){
									update = true;
									// updateBook keeps the stored time when timeTemp is 0, but the
									// in-memory copy below takes the 0. Setting update makes the
									// final reload replace that copy from the store.
									updateBook(bookId, lastChapterId, lastChapterName, timeTemp);
									book.setLastChapterId(lastChapterId);
									book.setLastChapterName(lastChapterName);
									book.setUpdateTime(timeTemp);
									// delete content
									BookContentService.delBookContent(bookId);
									
									StringHelper.deleteCache("/book/"+bookId+"/chapter");
								}
								
								
							}
						}
						
					}
					boolean hasDel = false;
					// Any listed book whose id is absent from the array is removed through
					// delBook, along with its content, bookmark, chapter files and visit records.
					for(Book book : booklist){
						if(!hasBook(book,jsonArray)){
							//delete book
							hasDel =true;
							int bId = book.getBookId();
							delBook(bId);
							BookContentService.delBookContent(bId);
						}
					}
					
					// Reloads only when something changed. Otherwise the caller's list keeps its
					// objects and order.
					if(hasDel||addBook||update){
						booklist.clear();
						booklist.addAll(listBookShelf());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return booklist;
	}
	
	/**
	 * A null book or array counts as absent. Each call scans the whole array, so the deletion pass
	 * costs list size times array size.
	 */
	private static boolean hasBook(Book book,JSONArray jsArray) {
		boolean has =false;
		if(book==null||jsArray ==null ){
			return has;
		}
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
	 * for id 0, or when there is no match.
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
	 *  获取书架的书列表
	 * @return
	 */
	public static List<Book> listBookShelf(){
		return  BookDao.listBookShelf();
	}
	
	/**
	 *  获取书架的书列表
	 * @return
	 */
	public static List<Book> listBookShelfOrderByPosition(){
		return  BookDao.listBookShelfOrderByPosition();
	}
	
	
	/**
	 * 获取书架的书ID 列表 
	 * @return
	 */
	public static List<Integer>  listBookShelfIds(){
		List<Integer> idList = new ArrayList<Integer>();
		List<Book> booklist = BookDao.listBookShelf();
		for(Book book :booklist){
			idList.add(book.getBookId());
		}
		return idList;
	}
	
	/**
	 * Ids are sorted ascending and rendered by Arrays.toString, so ids 7 and 3 give "[3, 7]". An
	 * empty shelf gives "" rather than the "[]" that Arrays.toString would produce.
	 */
	public static String getBookShelfIdsStr(){
		String idsStr  = null;
		List<Book> bookList =  listBookShelf();
		int listSize = bookList.size();
		if(listSize==0){
			idsStr="";
			
		}else{
			int[] intArry  = new int[listSize];
			for(int i=0;i<listSize;i++){
				Book book = bookList.get(i);
				intArry[i] = book.getBookId();
			}
			Arrays.sort(intArry);
			idsStr = Arrays.toString(intArry);
		}
		return idsStr;
	}
	
	/**
	 *  根据书ID 获取书对象
	 * @param bookId
	 * @return
	 */
	public static Book getBook(int bookId){
		return BookDao.getBook(bookId);
	}
	
	
	
	/**
	 * 添加到书架
	 * @param bookJSONObj
	 */
	public static void addBookToShelf(JSONObject bookJSONObj){
		// getBook returns null only for null JSON or a failed conversion, and then nothing is
		// stored.
		Book book = getBook(bookJSONObj);
		if(book!=null){
			LogUtil.logd(TAG, "addBookToShelf...book="+book.getBookName()+",UpdateTime="+book.getUpdateTime());
			BookDao.addBook(book);
		}
		
	}
	
	public static void addBookToShelf(Book book){
		if(book!=null){
			LogUtil.logd(TAG, "addBookToShelf...book="+book.getBookName());
			BookDao.addBook(book);
		}
		
	}
	
	
	public static void updateBookToShelf(JSONObject bookJSONObj){
		Book book = getBook(bookJSONObj);
		if(book!=null){
			LogUtil.logd(TAG, "updateBookToShelf...book="+book.getBookName());
			BookDao.updateBook(book);
		}
		
	}
	
	public static void updateBookToShelf(Book book){
        LogUtil.logd(TAG, "updateBookToShelf...book="+book.getBookName());
        BookDao.updateBook(book);
        
    } 
	
	/**
	 *  添加或更新书库
	 * @param bookJSONObj
	 */
	public static void addOrUpdateBook(JSONObject bookJSONObj){
	    System.out.println("---->addOrUpdateBook...");
		Book book =  getBook(bookJSONObj);
		// Insert or update is chosen by whether BookDao already holds this bookId.
		Book dbBook = getBook(book.getBookId());
		if(dbBook==null){
			BookDao.addBook(book);
		}else{
			BookDao.updateBook(book);
		}
		
	}
	
	
	public static void addOrUpdateBook(Book book){
		Book dbBook = getBook(book.getBookId());
		if(dbBook==null){
			BookDao.addBook(book);
		}else{
			BookDao.updateBook(book);
		}
		
	}
	
	/**
	 * 根据书籍ID  更新
	 * @param bookId
	 * 
	 */
	public static void addBookNotify(int bookId, int chapterId){
		// Counts exactly one new notification.
		addBookNotify(bookId, chapterId, 1);
	}
	
	/**
	 * 根据书籍ID  更新多个消息
	 * @param bookId
	 * 
	 */
	public static void addBookNotify(int bookId, int chapterId, int num){
		// Adds num to the stored count, so a stored 2 with num 3 becomes 5. A book not in the
		// store is left alone.
		Book book = BookDao.getBook(bookId);
		if(book!=null){
		 int notifyNum = book.getNotifyNum()+num;
		 
			 BookDao.updateBookNotifyNum(bookId,notifyNum);
	    }
	}
	
	
	
	public static void updateBook(int bookId, int lastChapterId, String lastChapterName,long updateTime){
		Book book = BookDao.getBook(bookId);
		if(book!=null){
			book.setLastChapterId(lastChapterId);
			book.setLastChapterName(lastChapterName);
            // An updateTime of 0 means no time was given, and the stored time is kept.
            if(updateTime!=0){
                book.setUpdateTime(updateTime);
            }
			BookDao.updateBook(book);
		}
	}
	
	/**
	 * Writes only over a book already in the store. An unknown id is not inserted, unlike
	 * addOrUpdateBook.
	 */
	public static void updateBook(Book book){
		if(book==null){
			return;
		}
	    Book bookDB = BookDao.getBook(book.getBookId());
		if(bookDB!=null){
			BookDao.updateBook(book);
		}
	}
	
	/**
	 * Synchronized on the BookService class, so conversions here run one at a time. Missing keys
	 * become 0, empty strings or a zero time through the opt readers. Null input or any exception
	 * gives null, so callers must handle null.
	 */
	public static synchronized Book getBook(JSONObject bookJSONObj){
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
		
		if(bookJSONObj==null){
			return null;
		}
		try {
			bookId = bookJSONObj.optInt("bookId");
			bookName = bookJSONObj.optString("name");
			authorName = bookJSONObj.optString("author");
			iconUrlSmall = bookJSONObj.optString("iconUrlSmall");
			
			lastChapterId =bookJSONObj.optInt("lastChapterId");
			lastChapterName = bookJSONObj.optString("lastChapterName");
			introduce = bookJSONObj.optString("introduce");
			
			updateTime = new Date(bookJSONObj.optLong("updateTime"));
			bookStatus = bookJSONObj.optInt("bookStatus");
			authorId = bookJSONObj.optInt("authorId");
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
				
			
			
		} catch (Exception e) {
			e.printStackTrace();
			book = null;
		}
		return book;
	}
	
	/**
	 * Removes the book everywhere these services keep it: the shelf row, cached content, bookmark,
	 * the book's chapter file directory and chapter visit records.
	 */
	public static void delBook(int bookId){
		BookDao.delBook(bookId);
		//删除内容
		BookContentService.delBookContent(bookId);
		//删除bookmark
		BookmarkService.delBookmark(bookId);
		//删除目录
		ChapterService.delBook(bookId);
		//章节访问
        ChapterVisitorService.delBook(bookId);

	}
	
	public static void delBookAll(){
		delBookAll(false);
	}
	
	/**
	 * With keepBookMark true, bookmarks survive while every book, its content, chapter files and
	 * visit records are removed.
	 */
	public static void delBookAll(boolean keepBookMark){
		BookDao.delBookAll();
		//删除内容
		BookContentService.delBookContentAll();
		//删除bookmark
		if(!keepBookMark){
			BookmarkService.delBookmarkAll();
		}
		//删除目录
		ChapterService.delBookAll();
		//删除章节访问
		ChapterVisitorService.delAll();
	}
	
	/**
	 * Clears only book rows and their content. Bookmarks, chapter files and chapter visit records
	 * stay.
	 */
	public static void delBookAllWithoutLogout(){
		BookDao.delBookAll();
		//删除内容
		BookContentService.delBookContentAll();
	}
	
	public static void clearBookNotifyNum(int bookId){
		BookDao.updateBookNotifyNum(bookId,0);
	}
	
	public static void updateBookNotify(int bookId, EnumFollowStatus followStatus){
		BookDao.updateBookFollowStatus(bookId, followStatus);
	}
	
	/**
	 *  更新书架的position 属性
	 * @param bookId
	 */
	public static void updateBookPositionInSheld(int  bookId ,long position ){
	    BookDao.updateBookPositionInShelf(bookId, position);
	}
	
	/**
	 * Writes status -1 through BookDao, and the row itself is kept, unlike with delBook.
	 */
	public static void delBookStatus(int bookId){
		BookDao.updateBookStatus(bookId, -1);
	}
	
}
