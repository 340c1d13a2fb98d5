/*
 * An Android bound service that keeps the local bookshelf in step with a server, using a
 * background CheckThread. Bound clients start, stop or restart the thread through CheckBinder.
 * Each pass of the thread's loop runs doCheck and then sleeps DELAY (5 minutes). checkBookShelf
 * sends an MD5 of the local shelf ids and the last check time, deletes local books missing from
 * the server shelf, and queues new or changed book ids in needCheckBookList. checkBookList then
 * verifies each queued book's catalog with checkBook and reports progress through "local_notify"
 * broadcasts. The static checkThread, the inTask flag and needCheckBookList are shared between the
 * binder calls and the running thread.
 */
package com.solviro.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.BookContent;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.service.web.CheckClient;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MD5;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.vo.ChapterProto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfCheckService extends Service {
	private final String TAG = "ShelfCheckService";

	/**
	 * Public so other classes can read whether a client has bound; onBind sets it to true.
	 */
	public static boolean isBind = false;

	private CheckBinder mBinder = new CheckBinder();
	/**
	 * 检查任务线程
	 */
	private static CheckThread checkThread;
	private ExecutorService singleThreadPool;

	/**
	 * 等待线程休眠时间
	 */
	private int DELAY = 1000 * 60 * 5;
	/**
	 * 检查更新client
	 */
	private CheckClient checkClient;
	/**
	 * Set by doCheck once the network check passes, and cleared at the end of doCheck and in the
	 * loop's finally block; restartCheck reads it so it does not restart while a check pass is
	 * running.
	 */
	private boolean inTask = false;

	/**
	 * Returned from onBind; each method works on the static checkThread through the service's own
	 * methods.
	 */
	public class CheckBinder extends Binder {
		/**
		 * Any exception from starting is printed and swallowed, so the caller never sees it.
		 */
		public void startCheck() {
			try {
				startTaskThread();
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.logi("TAG", "startCheck() executed...");
		}

		/**
		 * An interrupt that arrives during the sleep ends the loop through InterruptedException.
		 * If it arrives mid-pass, checkBookList stops its book loop, and the still-set interrupt
		 * flag makes the next Thread.sleep throw at once.
		 */
		public void stopCheck() {
			stopTaskThread();
		}

		/**
		 * Returns without doing anything while a pass is running (inTask true).
		 */
		public void restartCheck() {
			if (inTask) {
				LogUtil.logi(TAG, "更新任务中，直接返回等更新完通知...");
				return;
			}
			restartTaskThread();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.logi(TAG, "后台任务绑定...");
		isBind = true;
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.logi(TAG, "后台任务创建...");
		// Creates the client and an unstarted CheckThread, so checkThread is non-null before any
		// binder call.
		init();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Cancelling only clears the run flag, so a thread that is asleep leaves its loop only when
	 * its sleep ends.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.logi(TAG, "后台任务销毁...");
		cancelTaskThread();
	}

	/**
	 * checkClient must exist before any CheckThread runs, because checkBook and checkBookShelf
	 * call it.
	 */
	private void init() {
		createThreadPool();
		checkClient = new CheckClient();
		checkThread = new CheckThread();
	}

	private void createThreadPool() {
		singleThreadPool = Executors.newSingleThreadExecutor();
	}

	/**
	 * Synchronized together with restartTaskThread on the service instance, so a start and a
	 * restart cannot change checkThread at the same time.
	 */
	private synchronized void startTaskThread() {
		LogUtil.logi(TAG, "开启任务...");
		// A thread still alive is restarted instead, so that only one thread checks at a time.
		// Otherwise a new thread starts and replaces the static reference that stop, cancel and
		// restart act on.
		if (checkThread != null && checkThread.isAlive()) {
			restartTaskThread();
			return;
		}
		// A fresh thread object is needed because a Java Thread can be started only once.
		checkThread = new CheckThread();
		checkThread.start();
	}

	/**
	 * Stops the thread cooperatively: run is read at the top of the loop, after doCheck, in
	 * doCheck, and in checkBookShelf before the book updates.
	 */
	private void cancelTaskThread() {
		LogUtil.logi(TAG, "取消任务...");
		if (checkThread != null) {
			checkThread.setRun(false);
		}
	}

	private void stopTaskThread() {
		LogUtil.logi(TAG, "停止任务...");
		if (checkThread != null) {
			checkThread.interrupt();
		}
	}

	/**
	 * The listener starts a replacement thread when the current one leaves its run loop, so the
	 * new thread never overlaps the old one.
	 */
	private synchronized void restartTaskThread() {
		LogUtil.logi(TAG, "重启任务1...");
		checkThread.setOnThreadCancelListener(new OnThreadCancelListener() {
			@Override
			public void onCancel() {
				LogUtil.logi(TAG, "重启任务2...");
				checkThread = new CheckThread();
				checkThread.start();
			}
		});

		// TIMED_WAITING means the thread is in Thread.sleep(DELAY). The interrupt ends the loop at
		// once, and the listener starts the new thread without waiting out the rest of the five
		// minutes.
		if (checkThread.getState() == Thread.State.TIMED_WAITING) {
			LogUtil.logi(TAG, "restartTaskThread...interrupt");
			checkThread.interrupt();
		} else if (checkThread.getState() == Thread.State.TERMINATED) {
			LogUtil.logi(TAG, "restartTaskThread...Thread.State.TERMINATED");
			checkThread = new CheckThread();
			checkThread.setRun(true);
			checkThread.start();
		} else if (checkThread == null) {
			LogUtil.logi(TAG, "restartTaskThread...checkThread=null");
			checkThread = new CheckThread();
			checkThread.setRun(true);
			checkThread.start();
		} else {
			LogUtil.logi(TAG, "restartTaskThread...checkThread!=null");
			checkThread.setRun(false);
		}
	}

	/**
	 * 更新书架 重载书架信息
	 */
	private void sendBroadCastToShelf(EnumLocalTType type) {
		// bookId 0 is sent for notifications that concern the whole shelf and no single book.
		sendBroadCastToShelf(type, 0);
	}

	/**
	 * Receivers filter on the action "local_notify" and read the int extras "type" (the
	 * EnumLocalTType value) and "bookId".
	 */
	private void sendBroadCastToShelf(EnumLocalTType type, int bookId) {
		LogUtil.logi(TAG, "推送信息给书架：" + type.getDesc());
		Intent updateShelfIntent = new Intent();
		updateShelfIntent.setAction("local_notify");
		updateShelfIntent.putExtra("type", type.getValue());
		updateShelfIntent.putExtra("bookId", bookId);
		sendBroadcast(updateShelfIntent);
	}

	/**
	 * 判断用户是否登录
	 */
	private boolean isLogin() {
		return ReaderApplication.getInstance().userIsLogin();
	}

	/**
	 * 更新线程
	 */
	class CheckThread extends Thread {
		/**
		 * Loop flag; setRun writes it from other threads.
		 */
		private boolean run = true;
		/**
		 * Last shelf check time read from config in checkBookShelf; forced to 0 when the local
		 * shelf id string is empty.
		 */
		private long updateTime = 0;
		private int mOSPriority = android.os.Process.THREAD_PRIORITY_LOWEST;
		/**
		 * Called once, on this thread, after the loop exits; setting it again replaces the
		 * previous one.
		 */
		private OnThreadCancelListener mOnThreadCancelListener;

		public CheckThread() {

		}

		public void setOnThreadCancelListener(
				OnThreadCancelListener mOnThreadCancelListener) {
			this.mOnThreadCancelListener = mOnThreadCancelListener;
		}

		@Override
		public void run() {
			// Set inside run because setThreadPriority applies to the calling thread.
			android.os.Process.setThreadPriority(mOSPriority);
			LogUtil.logi(TAG, String.format("线程开始运行，线程id=%d....",
					Thread.currentThread().getId()));
			LogUtil.logi(TAG, String.format("run=" + run));
			while (run) {
				try {
					LogUtil.logi(TAG,
							String.format(
									"后台任务开始执行，执行线程id=%d.....................................",
									Thread.currentThread().getId()));
					doCheck();
					// Re-checked after doCheck, so a cancel during the pass skips the five-minute
					// sleep.
					if (!run) {
						LogUtil.logi(TAG, "线程在执行完doCheck被中断！！！！");
						break;
					}
					LogUtil.logi(TAG,
							"本次任务结束...................................................................");
					Thread.sleep(DELAY);
				} catch (InterruptedException e) {
					run = false;
					LogUtil.logi(TAG, "线程被中断！！！！");
				} finally {
					// Clears inTask however the iteration ends, including when doCheck returns
					// early.
					inTask = false;
				}
			}
			inTask = false;
			if (mOnThreadCancelListener != null) {
				mOnThreadCancelListener.onCancel();
			}
			LogUtil.logi(TAG, String.format("线程id=%d，运行结束...",
					Thread.currentThread().getId()));
		}

		/**
		 * 获取书籍章节列表信息
		 */
		private BookCatalogInfo getBookCatalogInfo(int bookId) {
			// Rebuilds the catalog from the stored BookContent as a JSON array holding one object
			// per volume, keyed by volume id and listing its chapter ids. count adds one per
			// volume and one per chapter: two volumes with 3 and 4 chapters give 2+3+4=9. With no
			// stored content the count is 0 and the string stays empty.
			BookCatalogInfo bookCatalogInfo = new BookCatalogInfo();
			String bookCatalogStr = "";
			// 卷数与章节数之和
			int count = 0;
			try {
				BookContent bc = BookContentService
						.getBookContent(bookId);
				if (bc != null) {
					ChapterProto chapterProto = ChapterProto.parseFrom(bc
							.getContent());
					int volumeCount = chapterProto.getVolumeCount();
					JSONArray bookJSONArray = new JSONArray();

					for (int i = 0; i < volumeCount; i++) {
						++count;
						ChapterProto.Volume volume = chapterProto.getVolume(i);
						int chapterCount = volume.getChapterCount();
						JSONArray chapters = new JSONArray();
						JSONObject vObj = new JSONObject();

						for (int j = 0; j < chapterCount; j++) {
							++count;
							ChapterProto.Chapter chapter = volume.getChapter(j);
							// 组装每卷数据 json:{"vid": ["cid", "cid"...]}
							chapters.put(j, chapter.getChapterId());
							// Only put inside the chapter loop, so a volume with no chapters adds
							// an empty object to the array.
							vObj.put(volume.getVolumeId() + "", chapters);
						}
						// 每卷对象 json
						bookJSONArray.put(i, vObj);
						// Refreshed after every volume, so after the loop it holds the full array.
						bookCatalogStr = bookJSONArray.toString();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bookCatalogInfo.setCount(count);
			bookCatalogInfo.setCatalogStr(bookCatalogStr);
			return bookCatalogInfo;
		}

		/**
		 * 添加书籍到检查任务中
		 * 
		 * @return 是否在检查队列中
		 */
		private boolean addBookToCheckTask(Integer id) {
			// Returns false only when the list has not been created. An id already queued is not
			// added again but still reports true, so duplicates from shelfList and newBookList
			// collapse.
			boolean isad = false;
			if (needCheckBookList == null) {
				return false;
			}
			if (needCheckBookList.contains(id)) {
				isad = true;
				LogUtil.logi(TAG, "needCheckBookList.contains" + " id=" + id);
			} else {
				isad = needCheckBookList.add(id);
			}
			return isad;
		}

		/**
		 * 检查并更新单本书籍
		 */
		public boolean checkBook(int bookId, String catalogJson, int count) {
			// 网络状况判断
			if (!ReaderApplication.getInstance().isNetworkConnected()) {
				LogUtil.logi(TAG, "netWork error");
				return false;
			}
			// A book not stored locally sends time "0". The md5 and chapterCount values come from
			// getBookCatalogInfo, so the server compares them with its own catalog.
			Book book = BookService.getBook(bookId);
			String bookUpdateTime = book == null ? "0" : book.getUpdateTime()
					+ "";
			String checkBookParams = String.format(
					"?md5=%s&chapterCount=%d&time=%s", MD5.MD5(catalogJson),
					count, bookUpdateTime);
			LogUtil.logd(TAG, "params=" + checkBookParams);
			String checkBookStr = null;
			// Up to three requests; the loop ends at the first non-empty response.
			int retryTimes = 3;
			for (int i = 0; i < retryTimes; i++) {
				try {
					checkBookStr = checkClient.sendRequest(EnumMethodType.GET,
							String.format("/ios/book/check/%d", bookId)
									+ checkBookParams);
					if (StringUtil.strNotNull(checkBookStr)) {
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.logi(TAG,
							String.format("checkBook[%d] http exception", bookId));
					i++;
				}
			}
			// 线程中断
			if (Thread.currentThread().isInterrupted()) {
				LogUtil.logi(TAG, "线程更新书籍 id=" + bookId + " 中 被中断！！！！");
				return false;
			}
			if (StringUtil.strIsNull(checkBookStr)) {
				return false;
			}
			LogUtil.logi(TAG, "checkbook id=" + bookId + "....." + checkBookStr);
			JSONObject json = JsonUtil.getJSONObject(checkBookStr);

			// When result is false nothing is stored, and the method still returns true; true
			// means a response arrived and was handled.
			if (JsonUtil.getBoolean(json, "result")) {
				boolean consistent = JsonUtil.getBoolean(json, "consistent");
				JSONObject bookJSONObj = JsonUtil.getJSONObject(json, "book");
				JSONArray catalogJSONArray = JsonUtil.getJSONArray(json, "list");
				LogUtil.logi(TAG, "consistent=" + consistent);
				// consistent true: chapters in "list" are appended, and "newChapterlist" goes to
				// updateCatalog with true. Otherwise the whole "list" goes to updateCatalog with
				// false.
				if (consistent) {
					LogUtil.logi(TAG, "appendToCatalog");
					// 更新章节信息
					long start = System.currentTimeMillis();
					// 章列表
					if (catalogJSONArray != null && catalogJSONArray.length() > 0) {
						BookContentService.appendToCatalog(bookId,
								catalogJSONArray);
					}
					if (json.has("newChapterlist")) {
						JSONArray newChapterListJSONArray = JsonUtil
								.getJSONArray(json, "newChapterlist");
						LogUtil.logd(TAG, "newChapterListJSONArray="
								+ newChapterListJSONArray.toString());
						BookContentService.updateCatalog(bookId,
								newChapterListJSONArray, true);
					}
					long end = System.currentTimeMillis();
					LogUtil.logi(TAG, "appendToCatalog 处理完毕 时间=" + (end - start));
				} else {
					LogUtil.logi(TAG, "updateCatalog");
					long start = System.currentTimeMillis();
					BookContentService.updateCatalog(bookId, catalogJSONArray,
							false);
					long end = System.currentTimeMillis();
					LogUtil.logi(TAG, "updateCatalog 处理完毕 时间=" + (end - start));
				}

				// Inserts or updates the shelf entry depending on whether the book exists locally,
				// then stores the parsed book.
				if (BookService.getBook(bookId) == null) {
					BookService.addBookToShelf(bookJSONObj);
				} else {
					BookService.updateBookToShelf(bookJSONObj);
				}
				BookService.updateBook(BookService.getBook(bookJSONObj));
				// The bookmark is updated only when the book object carries both chapterId and
				// position.
				if (bookJSONObj.has("chapterId")
						&& bookJSONObj.has("position")) {
					int chapterId = JsonUtil.getInt(bookJSONObj, "chapterId");
					int position = JsonUtil.getInt(bookJSONObj, "position");
					LogUtil.logi(
							TAG,
							String.format(
									"checkbook bookmark={chapterId=%d, position=%d}",
									chapterId, position));
					BookmarkService.updateBookmark(bookId, chapterId, position);
				}
			}
			return true;
		}

		/**
		 * 更新需要检查更新的书籍
		 */
		private int checkBookList() {
			// successNum counts every book attempted, whatever checkBook returned. It equals the
			// queue size only when no interrupt cut the loop short, and checkBookShelf relies on
			// that before saving the check time.
			int successNum = 0;
			LogUtil.logi(
					TAG,
					String.format("开始处理更新书籍队列，共有%d本书籍需要更新。",
							needCheckBookList.size()));
			// An empty queue yields a single RELOAD_SHELF_NO_NEED broadcast, and no per-book or
			// end broadcasts.
			if (needCheckBookList == null || needCheckBookList.size() == 0) {
				sendBroadCastToShelf(EnumLocalTType.RELOAD_SHELF_NO_NEED);
			} else {
				// Walks the queue from last to first, so ids from newBookList are handled before
				// new shelf ids.
				for (int i = needCheckBookList.size() - 1; i >= 0; i--) {
					int bookId = needCheckBookList.get(i);
					// 线程中断
					if (Thread.currentThread().isInterrupted()) {
						LogUtil.logi(TAG, "线程更新书籍 id=" + bookId + " 前 被中断！！！！");
						break;
					}
					LogUtil.logi(TAG, "处理更新书籍id=" + bookId);
					BookCatalogInfo bookCatalogInfo = getBookCatalogInfo(bookId);
					long start = System.currentTimeMillis();
					boolean success = checkBook(bookId,
							bookCatalogInfo.getCatalogStr(),
							bookCatalogInfo.getCount());
					long end = System.currentTimeMillis();
					successNum++;
					// 线程中断
					if (Thread.currentThread().isInterrupted()) {
						LogUtil.logi(TAG, "");
						break;
					}
					LogUtil.logi(TAG,
							"处理更新书籍,id=" + bookId + ",时间=" + (end - start));
					// Only successfully checked books get a per-book SHELF_SHOW_ADD broadcast.
					if (success) {
						sendBroadCastToShelf(EnumLocalTType.SHELF_SHOW_ADD,
								bookId);
					}
				}

				// 检测服务器要求更新的内容
				ReaderApplication.getInstance().checkServerMsg();

				// 线程中断
				if (Thread.currentThread().isInterrupted()) {
					LogUtil.logi(TAG, "");
					return successNum;
				}
				sendBroadCastToShelf(EnumLocalTType.SHELF_SHOW_ADD_END);
			}
			LogUtil.logi(TAG, "处理更新书籍队列完毕");
			return successNum;
		}

		/**
		 * 做检查
		 */
		private void doCheck() {
			// 网络连接判断
			if (!ReaderApplication.getInstance().isNetworkConnected()) {
				LogUtil.logi(TAG, "没有网络连接，退出本次后台任务。 ");
				return;
			}
			// Set only after the network check, so a pass without network never marks the service
			// busy.
			inTask = true;
			if (!run) {
				LogUtil.logi(TAG, "线程在执行完checkClintInfoIsUpdate被中断！！！！");
				return;
			}
			// 需要做检查
			if (isLogin()) {
				// 检查书架信息
				checkBookShelf();
				if (!run) {
					LogUtil.logi(TAG, "线程在执行完checkBookShelf被中断！！！！");
				}
			} else {
				LogUtil.logi(TAG, "用户未登录，不需要检查更新书架。 ");
			}
			// Also cleared by the caller's finally block.
			inTask = false;
		}

		/**
		 * 检查更新书架列表
		 */
		private void checkBookShelf() {
			LogUtil.logi(TAG, "开始检查书架内容是否有更新...");
			// A new list for each pass, so ids queued in an earlier pass are dropped.
			needCheckBookList = new ArrayList<Integer>();

			String bookIdsStr = BookService.getBookShelfIdsStr();
			updateTime = ConfigService.getLongValue("config_shelf_check_time");
			if (StringUtil.strIsNull(bookIdsStr)) {
				updateTime = 0;
			}
			// Example: a user with no local books sends the MD5 of the empty id string with time
			// 0.
			String params = String.format("?md5=%s&time=%s",
					MD5.MD5(bookIdsStr), updateTime + "");

			String checkBookShelfStr = null;
			try {
				checkBookShelfStr = checkClient
						.sendRequest(EnumMethodType.GET, "/ios/shelf/check"
								+ params);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// No response falls back to reloading the shelf from the local database.
			if (StringUtil.strIsNull(checkBookShelfStr)) {
				LogUtil.logi(TAG, "responseStr is null");
				sendBroadCastToShelf(EnumLocalTType.RELOAD_SHELF_FROM_DB);
				return;
			} else {
				LogUtil.logi(TAG, checkBookShelfStr);
				JSONObject json = JsonUtil.getJSONObject(checkBookShelfStr);
				// An unparsable response returns without any broadcast.
				if (json == null) {
					LogUtil.logi(TAG, "error........checkBookShelf");
					return;
				}
				if (JsonUtil.getBoolean(json, "result")) {
					// 处理书架数据
					if (json.has("shelfList")) {
						// shelfList
						JSONArray newShelfListJSONArray = JsonUtil
								.getJSONArray(json, "shelfList");
						// An empty shelfList ends the pass with RELOAD_SHELF_NO_NEED, so
						// newBookList is ignored and the check time is not saved.
						if (newShelfListJSONArray == null
								|| newShelfListJSONArray.length() == 0) {
							LogUtil.logi(TAG, "书架内容没有变化，不需要处理。");
							sendBroadCastToShelf(EnumLocalTType.RELOAD_SHELF_NO_NEED);
							return;
						} else {
							// 解析服务器书架id
							ArrayList<Integer> newShelfIdsList = new ArrayList<Integer>();
							for (int i = 0; i < newShelfListJSONArray.length(); i++) {
								try {
									newShelfIdsList.add((Integer) newShelfListJSONArray
											.get(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// 对比id，删除服务器书架中已不存在的本地书
							LogUtil.logi(TAG, "开始处理旧书架中应该删除掉的书");
							List<Integer> localShelfIdsList = BookService
									.listBookShelfIds();
							// Local books whose ids the server shelf no longer lists are deleted.
							for (Integer bookIdInLocalShelf : localShelfIdsList) {
								if (!newShelfIdsList
										.contains(bookIdInLocalShelf)) {
									LogUtil.logi(TAG,
											"更新书架，从本地删除book id="
													+ bookIdInLocalShelf);
									BookService.delBook(bookIdInLocalShelf);
								}
							}
							LogUtil.logi(TAG, "处理旧书架中应该删除掉的书  处理完毕");

							// 对比，id，对于新书 检查更新
							LogUtil.logi(TAG, "开始处理新书");
							LogUtil.logi(TAG, "本地书架=" + localShelfIdsList);
							LogUtil.logi(TAG, "新书架  =" + newShelfIdsList);
							// Server shelf ids that are not stored locally are queued for a full
							// check.
							for (int i = 0; i < newShelfIdsList.size(); i++) {
								Integer bookId = newShelfIdsList.get(i);
								if (!localShelfIdsList.contains(bookId)) {
									LogUtil.logi(TAG, "处理新书 添加书bookId="
											+ bookId + " 到更新书籍任务队列");
									addBookToCheckTask(bookId);
								}
							}
							LogUtil.logi(TAG, "处理新书 处理完毕");
							LogUtil.logi(TAG, "newBookIdsList="
									+ newShelfIdsList);
						}
					}
					// Books the server reports as changed are queued too; ids already queued are
					// not added twice.
					JSONArray newBookListJSONArray = JsonUtil.getJSONArray(
							json, "newBookList");
					if (newBookListJSONArray == null
							|| newBookListJSONArray.length() == 0) {
						LogUtil.logi(TAG, "没有书籍需要更新...");
					} else {
						for (int i = 0; i < newBookListJSONArray.length(); i++) {
							try {
								addBookToCheckTask((Integer) newBookListJSONArray
										.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						LogUtil.logi(TAG, "needCheckBookList="
								+ needCheckBookList);
					}
					if (!run) {
						LogUtil.logi(TAG, "线程在执行完checkShelfList被中断！！！！");
						return;
					}

					// 更新书籍
					int successNum = checkBookList();

					// 队列全部处理完才保存本次检查时间
					if (successNum == needCheckBookList.size()) {
						// The server's "millis" is saved only when every queued book was
						// attempted. With 5 queued and an interrupt after 3, successNum is 3 and
						// the old time is kept, so the next pass asks again from that time.
						ConfigService.saveValue(
								"config_shelf_check_time",
								JsonUtil.getLong(json, "millis"));
					}
				} else {
					// When result is false, every local book is removed and the shelf is shown
					// empty. Code "ac-62" also resets the user id to 0.
					Log.d(TAG, "--->检查书架时用户未登录");
					BookService.delBookAll();
					sendBroadCastToShelf(EnumLocalTType.SHELF_SHOW_EMPTY);
					String code = JsonUtil.getString(json, "code");
					if (!TextUtils.isEmpty(code) && code.equals("ac-62")) {
						ReaderApplication.getInstance().setUserId(0);
						sendBroadCastToShelf(EnumLocalTType.SHELF_SHOW_EMPTY);
					}
				}
			}
		}

		public void setRun(boolean run) {
			this.run = run;
		}
	};

	/**
	 * 更新线程取消 回调接口
	 */
	interface OnThreadCancelListener {
		/**
		 * Runs on the exiting CheckThread, after its loop ends.
		 */
		public void onCancel();
	}

	/** 书籍章列表信息 */
	class BookCatalogInfo {
		/**
		 * Number of volumes plus chapters, sent as chapterCount.
		 */
		private int count;

		/**
		 * JSON catalog string whose MD5 is sent to the server; empty when the book has no stored
		 * content.
		 */
		private String catalogStr;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public String getCatalogStr() {
			return catalogStr;
		}

		public void setCatalogStr(String catalogStr) {
			this.catalogStr = catalogStr;
		}
	}

	/** 需要检查的书籍列表 */
	private ArrayList<Integer> needCheckBookList;
}
