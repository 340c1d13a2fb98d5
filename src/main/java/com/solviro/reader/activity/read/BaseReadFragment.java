/*
 * Shows one book's chapters page by page and handles the network replies behind them, including
 * chapter text, neighbour prefetch, purchase errors, barrage counts and comments, and the chapter
 * list. Start-up runs onActivityCreated, then LoadTask, then reloadContent, then
 * dealContent(true); if the stored chapter is new, buyChapter posts a request. Each
 * StringSyncThread reply comes back through handleMessage, which saves the chapter with
 * ChapterService, repaginates it through dealContent(false) and queues prefetches and barrage
 * loads. The chapter-id fields currChapterId, preChapterId and nextChapterId are shared by every
 * step, and isFirstLoad together with downloadNextOrPreFlag decides which endpoint buyChapter
 * calls. Subclasses supply the abstract callbacks, and two broadcast receivers are registered in
 * onAttach.
 */
package com.solviro.reader.activity.read;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.solviro.reader.R;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumErrorCodeType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.domain.ChapterResult;
import com.solviro.reader.model.domain.ServerMsg;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.model.service.ReadService;
import com.solviro.reader.page.Page;
import com.solviro.reader.page.PageManager;
import com.solviro.reader.page.PageWorker;
import com.solviro.reader.service.ADService;
import com.solviro.reader.util.BitmapUtil;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.EnumInfo;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ReadPageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理显示内容的核心类
 * 加载url获取回调
 */
public abstract class BaseReadFragment extends BaseReadFragmentSuper {
	/**
	 * Log tag for every LogUtil.logd call in this class.
	 */
	private static String TAG = BaseReadFragment.class.getSimpleName();
	/** 分页处理器 **/
	protected PageWorker[] workers = new PageWorker[] { new PageWorker(), new PageWorker() };
	/**
	 * Selects which of the two PageWorkers is current: getCurrWorker returns workers[workerIndex],
	 * getUnuseWorker returns the other one, and changeCurrWorker flips the index between 0 and 1.
	 */
	private int workerIndex = 0;

	/** 线程 **/
	protected StringSyncThread chapterContentThread, chapterContentThreadBg, barrageThread, barrageThreadCount,
			barrageThreadEndComment, syncThreadChapterList;
	/**
	 * Set only inside updateBookMark's background thread, and only when the bookmark moves to a
	 * different chapter.
	 */
	StringSyncThread bookMarkSyncTread;


	/**
	 * Recorded by showErrorView, and only while the fragment is added, so subclasses can tell
	 * which error the current page is showing.
	 */
	protected EnumErrorCodeType errorCodeType;

	/**
	 * 当前分页索引
	 **/
	private int index;
	private int currPosition;

	/** 分页集合 **/
	protected List<Page> tempPageList = new ArrayList<Page>();
	/** 已下载章节id **/
	protected List<Integer> downloadChapterAry = new ArrayList<Integer>();
	/**
	 * buyChapter keeps the buy argument of the latest buyChapter call, so handleMessage can fire
	 * the first-purchase statistic. isFirstLoad makes buyChapter use /chapter1/ with an explicit
	 * chapterId; it is cleared by the first WHAT_CHAPTER_CONTENT reply and set again once the last
	 * chapter is reached.
	 */
	protected boolean buyChapter, isFirstLoad = true;

	/**
	 * 0不加载，1加载下一章节，-1加载上一章节
	 **/
	protected int downloadNextOrPreFlag = 0;
	
	/**
	 * Placeholders that handleMessage replaces with a chapter id as soon as a reply reports
	 * isFirst or isLast.
	 */
	protected int firstChapterID=-100;
    protected int lastChapterId=-101;

	/** 0手动购买，1自动购买 **/
	protected final static int AUTO_FLAG_OFF = 0, AUTO_FLAG_ON = 1;

	/** 跳转目标 **/
	protected final static int GO_TO_PAY = 1, GO_TO_LOGIN = 2, GO_TO_OFFER = 3;
	/** 拖动章节和下载其他章节使用的下载标识,加载上一章节 **/
	protected final static int DOWNLOAD_FLAG_PRE = -1;
	/** 拖动章节和下载其他章节使用的下载标识,加载下一章节 **/
	protected final static int DOWNLOAD_FLAG_NEXT = 1;

	/** 网络错误、最后一章、点击章节标识 **/
	protected boolean hasNetWorkError = false,isLastChapter = false,clickChapter=false;
	
	/** 是否是当前章节的最后一页 **/
	protected boolean isLastPage = false;
	/**
	 * Cached by getEndAdBitmap on first use and then reused for every later pagination.
	 */
	private Bitmap endAdBitmap;

	public BaseReadFragment() {
	}

	public List<Page> getTempPageList() {
		return tempPageList;
	}

	/**
	 * 在手势滑动处理类中使用
	 *
	 * @return
	 */
	public Page getCurrentPage() {
		// The index comes from readView, so it must be within tempPageList's size or List.get
		// throws IndexOutOfBoundsException.
		return tempPageList.get(readView.getCurrentIndex());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// When online, the cached chapters of this book are deleted first so that dealContent
		// finds them missing and downloads fresh text. Offline, the stored files are paginated as
		// they are.
		super.onActivityCreated(savedInstanceState);
		// 如果联网，先删除下载的该小说章节， 并且重新加载章节
		// 如果不联网，从该小说文件夹直接取出xx章 内容展示
		if (isNetworkConnected()) {
			ChapterService.delBook(bookId);
		}
		// Blocks paging through isPagingAvailable until dealContent or showErrorView clears the
		// flag.
		loading = true;
		// LoadTask checks that the fragment still has an activity, then runs reloadContent on the
		// main thread in onPostExecute.
		new LoadTask().execute();
	}

	public void reloadContent() {
		// The size is recomputed before paginating. autoDownload is true so that a chapter not yet
		// stored triggers buyChapter(false).
		setSize();
		dealContent(true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// After onDestory is set, replies are dropped before any view or field is touched.
		if (onDestory)
			return false;

		super.handleMessage(msg);
		// msg.obj is the raw response string, msg.what selects the branch, arg1 carries the
		// direction flag and arg2 the auto-purchase flag. The fields below are parsed for every
		// message type, not only chapter replies.
		String callbackStr = (String) msg.obj;
		JSONObject json = JsonUtil.getJSONObject(callbackStr);
		String message = JsonUtil.getString(json, "message"); // 内容
		String chapterName = JsonUtil.getString(json, "title"); // 章节名
		String additional = JsonUtil.getString(json, "additional"); // 补充内容
		String key = JsonUtil.getString(json, "key"); // 章节即时key
		boolean isFirstChapter = JsonUtil.getBoolean(json, "isFirst"); // 是否是第一章
		// This local shadows the isLastChapter field; only the last-chapter branch of case
		// WHAT_CHAPTER_CONTENT_MORE writes the field, through this.isLastChapter.
		boolean isLastChapter = JsonUtil.getBoolean(json, "isLast"); // 是否是最后一章
		int cId = JsonUtil.getInt(json, "chapterId"); // 章节id
		String logPrefix = "";
		// Runs for every reply, including barrage and chapter-list replies, so ids can repeat and
		// the list only grows.
		downloadChapterAry.add(cId);

		if (isFirstChapter) {
		    firstChapterID=cId;
			System.out.println("---->该章是第一章，设置 firstChapterID = "+ cId+",json = "+json);
		}
		if(isLastChapter){
			lastChapterId =cId;
		}
		
		switch (msg.what) {
			// 加载当前章节
			case WHAT_CHAPTER_CONTENT:
				// A null json is treated as a network failure: the error view replaces the page
				// and hasNetWorkError is set.
				if (json == null) {
					LogUtil.logd(TAG, "加载章节失败, 网络错误, chapterId=" + currChapterId);
					hasNetWorkError = true;
					showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, callbackStr, chapterName);
				} else {
					if (isFirstChapter) {
						preChapterId = NO_PRE_CHAPTER_ID;
						System.out.println("--->该章节是第一章 " + cId);
					}

					if (isLastChapter) {
						nextChapterId = NO_NEXT_CHAPTER_ID;
						System.out.println("--->该章节是最后一章 " + cId);
					}

					// Cleared on failure too, so a page turn steps from currChapterId. Until a turn
					// sets downloadNextOrPreFlag, buyChapter still asks /chapter1/ for currChapterId.
					isFirstLoad = false;
					hasNetWorkError = false;

					// Keeps the current id when the reply carries no usable chapterId.
					if (cId != 0) {
						currChapterId = cId;
					}


					// arg2 equal to AUTO_FLAG_ON marks a request made with auto purchase, so the
					// subclass is told to reflect auto-buy.
					if (msg.arg2 == AUTO_FLAG_ON) {
						ReadViewAutoBuyClicked();
					}

					// 保存章节内容
					if (JsonUtil.getBoolean(json, "result")) {
						loadNextChapterBg();
						if (!isFirstChapter) {
							loadPreChapterBg();
						} else {
							LogUtil.logd(TAG, "--->该章节是第一章，不预加载上一个章节，chapterId=" + cId);
						}

						try {
							ChapterService.saveChapter(bookId, currChapterId, chapterName, message, additional, key);
							dealContent(false);
							handler.sendEmptyMessage(WHAT_LOAD_BARRAGE_COUNT);
							// 首次购买统计
							if (buyChapter) {
								boolean readModel = ConfigService.getBooleanValue("config_buy");
								if (!readModel) {
									ConfigService.saveValue("config_buy", true);
                                  if (isAdded()) {
                                      StatService.onEvent(getActivity(), "buy", "购买", 1);
                                  }
                                }
							}
						} catch (Exception e) {
							showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, e.getMessage());
						}
					} else {
						// A result of false carries a server code, such as login required or
						// payment needed, which dealError turns into an error page.
						dealError(json);
					}
				}
				break;
			// Prefetch replies only store the chapter and record the neighbour id. Failures are
			// only logged and never change the visible page, and save exceptions are swallowed.
			case WHAT_CHAPTER_CONTENT_PRE:
				// 预加载完成，保存章节
				if (json == null) {
					if (msg.arg1 == DOWNLOAD_FLAG_PRE) {
						logPrefix = "预加载上一章节";
					} else {
						logPrefix = "预加载下一章节";
					}
					LogUtil.logd(TAG, logPrefix + "失败, 网络错误");
				} else {
					if (JsonUtil.getBoolean(json, "result")) {
						if (msg.arg1 == DOWNLOAD_FLAG_PRE) {
							logPrefix = "预加载上一章节";
							// Recording the id lets a backward page turn find the chapter already
							// stored.
							preChapterId = cId;
						} else {
							logPrefix = "预加载下一章节";
							nextChapterId = cId;
						}
						LogUtil.logd(TAG, logPrefix + "成功, chapterId=" + cId);
						try {
							ChapterService.saveChapter(bookId, cId, chapterName, message, additional, key);
						} catch (Exception e) {
						}
					} else {
						if (msg.arg1 == DOWNLOAD_FLAG_PRE) {
							logPrefix = "预加载上一章节";
						} else {
							logPrefix = "预加载下一章节";
						}
						LogUtil.logd(TAG, logPrefix + "失败, chapterId=" + cId);
					}
				}
				break;
			// Reply to the /chapter2/ request that buyChapter makes while turning across a chapter
			// boundary; arg1 gives the direction. The ids shift around the new chapter. For
			// example, going back from chapter 12 and receiving 11 gives pre 0, next 12, current
			// 11. Going forward from 12 and receiving 13 gives pre 12, next 0, current 13.
			case WHAT_CHAPTER_CONTENT_MORE:
				// 后台填充页面内容
				if (json == null) {
					if (msg.arg1 == DOWNLOAD_FLAG_PRE) {
						logPrefix = "加载上一章节";
					} else {
						logPrefix = "加载下一章节";
					}
					LogUtil.logd(TAG, logPrefix + "失败, 网络错误");
					hasNetWorkError = true;
					showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, callbackStr);
				} else {
					hasNetWorkError = false;
					if (JsonUtil.getBoolean(json, "result")) {
						if (msg.arg1 == DOWNLOAD_FLAG_PRE) {
							logPrefix = "加载上一章节（利用上一章节id加载本章节）";
							LogUtil.logd(TAG, logPrefix + "成功, chapterId=" + cId + ",chapterName=" + chapterName);
							// 0 marks the neighbour as unknown; mqttReceiver only switches to ids
							// above 0.
							preChapterId = 0;
							LogUtil.logd(TAG, logPrefix + "设置 preChapterId=" + preChapterId);
							nextChapterId = currChapterId;
							LogUtil.logd(TAG, logPrefix + "设置 nextChapterId=currChapterId=" + nextChapterId);
							currChapterId = cId;
							LogUtil.logd(TAG, logPrefix + "设置 currChapterId=" + currChapterId);
						} else {
							logPrefix = "加载下一章节（利用上一章节id加载本章节）";
							LogUtil.logd(TAG, logPrefix + "成功, chapterId=" + cId + ",chapterName=" + chapterName);
							preChapterId = currChapterId;
							LogUtil.logd(TAG, logPrefix + "设置 preChapterId=currChapterId=" + preChapterId);
							nextChapterId = 0;
							LogUtil.logd(TAG, logPrefix + "设置 nextChapterId=" + nextChapterId);
							currChapterId = cId;
							LogUtil.logd(TAG, logPrefix + "设置 currChapterId=" + currChapterId);
							// Called after currChapterId is updated, so the prefetch asks for the
							// chapter after the new one. Backward moves do not prefetch further
							// back.
							loadNextChapterBg();
						}

						try {
							ChapterService.saveChapter(bookId, cId, chapterName, message, additional, key);
							dealContent(false);
							handler.sendEmptyMessage(WHAT_LOAD_BARRAGE_COUNT);
						} catch (Exception e) {
							hasNetWorkError = true;
							showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, e.getMessage(), chapterName);
						}
					} else {
						// A refused chapter that is not the last shifts the ids the same way as a
						// success, then dealError shows the purchase or login page for it.
						if(!isLastChapter){
							if (msg.arg1 == DOWNLOAD_FLAG_PRE) {
								logPrefix = "加载上一章节（利用上一章节id加载本章节）";
								LogUtil.logd(TAG, logPrefix + "失败, chapterId=" + cId + ",chapterName=" + chapterName);
								preChapterId = 0;
								LogUtil.logd(TAG, logPrefix + "设置 preChapterId=" + preChapterId);
								nextChapterId = currChapterId;
								LogUtil.logd(TAG, logPrefix + "设置 nextChapterId=" + nextChapterId);
							} else {
								logPrefix = "加载下一章节（利用上一章节id加载本章节）";
								LogUtil.logd(TAG, logPrefix + "失败, chapterId=" + cId + ",chapterName=" + chapterName);
								preChapterId = currChapterId;
								LogUtil.logd(TAG, logPrefix + "设置 preChapterId=" + preChapterId);
								nextChapterId = 0;
								LogUtil.logd(TAG, logPrefix + "设置 nextChapterId=" + nextChapterId);
							}
							if(cId!=0){
								currChapterId = cId;
							}
							LogUtil.logd(TAG, logPrefix + "设置 currChapterId=" + currChapterId);
							if (isFirstChapter) {
								preChapterId = NO_PRE_CHAPTER_ID;
							}
							
							dealError(json);
						}else{
							// Past the last chapter no error page is shown. currChapterId stays
							// unchanged, the subclass is notified, and isFirstLoad is set so the
							// next buyChapter asks /chapter1/ for the current chapter again.
							LogUtil.logd(TAG, "已经没有更多章节了....");
							nextChapterId = NO_NEXT_CHAPTER_ID;
							LogUtil.logd(TAG, logPrefix + "设置 nextChapterId=" + nextChapterId);
							preChapterId = currChapterId;
							LogUtil.logd(TAG, logPrefix + "设置 preChapterId=" + preChapterId);
							currentIsLastChapterLastPage();
							isFirstLoad = true;
							this.isLastChapter = true;
						}
					}
				}
				break;
			// Whether or not loading all barrages succeeds, the end-of-chapter comments are
			// requested next, so the two loads always run in this order.
			case WHAT_BARRAGE_ALL: // 所有弹幕
				System.out.println("--->所有弹幕 callbackStr=" + callbackStr);
				if (JsonUtil.getBoolean(json, "result")) {
					JSONArray jsonArrayAll = JsonUtil.getJSONArray(json, "datas");
					onLoadDanmakuCompleted(jsonArrayAll);
				} else {
					System.out.println("加载章节 " + currChapterId + " 所有弹幕失败");
				}
				loadEndChapterComment(currChapterId);
				break;
			case WHAT_BARRAGE_COUNT: // 每段弹幕数量
				if (JsonUtil.getBoolean(json, "result")) {
					JSONArray jsonArray_count = JsonUtil.getJSONArray(json, "datas");
					onLoadDanmakuCountCompleted(jsonArray_count);
				} else {
					System.out.println("加载章节 " + currChapterId + " 弹幕数量失败");
				}
				break;

			case WHAT_BARRAGE_SEND_CHAPTER: // 发送弹幕
				onSendDanmakuCompleted(json);
				break;
			case WHAT_BARRAGE_CHAPTER_END: // 章节评论
				if (JsonUtil.getBoolean(json, "result")) {
					System.out.println("--->章末评论=" + callbackStr);
					JSONArray jsonArray_end = JsonUtil.getJSONArray(json, "data");
					onLoadDanmakuEndCompleted(jsonArray_end);
				} else {
					System.out.println("加载章节 " + currChapterId + " 章节评论失败");
				}
				break;
			// A local message sent after a chapter is paginated. It loads counts for whatever
			// currChapterId is at the moment it is handled.
			case WHAT_LOAD_BARRAGE_COUNT: // 只加载弹幕
				loadDanmakuCount(currChapterId);
				break;

			case WHAT_CHAPTER_LIST:
				// The drawer's loading view, shown by loadChapterList, is hidden before the
				// subclass parses the list.
				hideLoadingViewDrawer();
				onLoadChapterListCompleted(callbackStr);
				break;

		}
		return true;
	}

	/**
	 * Maps the server code through EnumInfo to an error type and builds the price line. The
	 * balance is scaled by 100 and truncated to an int before it is compared with the int price: a
	 * balance of 1.5 becomes 150, so a price of 200 counts as insufficient and gives PAY_NO_MONEY.
	 * An unknown code leaves NONE.
	 */
	private void dealError(JSONObject json) {
		onDealError(json);
		EnumErrorCodeType codeType = EnumErrorCodeType.NONE;
		int balance = (int) (JsonUtil.getDouble(json, "balance") * 100.0); // 账户金额
		int price = JsonUtil.getInt(json, "price"); // 本章价格
		int words = JsonUtil.getInt(json, "words"); // 本章字数
		String code = JsonUtil.getString(json, "code");
		String ChapterName = JsonUtil.getString(json, "title");
		EnumInfo errorInfo = EnumInfo.getEnum(code);
		String title = "未知错误";
		if (errorInfo != null) {
			title = errorInfo.getDesc();
			switch (errorInfo) {
				case ACCOUNTS_NO_LOGIN: // 未登录
					codeType = EnumErrorCodeType.NO_LOGIN;
					break;
				case PAYED_NEED: // 需付费
					codeType = EnumErrorCodeType.PAY_NEED;

					if (price > balance) { // 余额不足导致未付费
						title = "本章需要购买，您余额不足，请充值";
						if (isAdded()) {
							title = getString(R.string.chapter_need_buy_and_no_money);
						}
						codeType = EnumErrorCodeType.PAY_NO_MONEY;
					}
					break;
				case PAY_FAIL: // 购买失败
					codeType = EnumErrorCodeType.PAY_FAIL;
					break;

				case OBJECT_NOT_EXIST: // 对象不存在
					codeType = EnumErrorCodeType.NO_OBJECT;
					break;
				case PAY_MONEY_INSUFFICIENT: // 余额不足需要充值
					codeType = EnumErrorCodeType.PAY_NO_MONEY;
					break;
				default:
					// Any other known code is handled as a download error, so the page offers a
					// retry.
					codeType = EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR;
					hasNetWorkError = true;
					break;
			}
		}

		String moneyUnit = "读书币";
		if (isAdded()) {
			moneyUnit = getString(R.string.money_unit_solviro);
		}
		// An HTML font tag colours the price part. The line is built for every code, but
		// showErrorView drops it for NO_LOGIN.
		String payTitle = "<font color='#ff6600'>" + price + moneyUnit + "</font> / " + words
				+ getString(R.string.money_chapter_words);
		showErrorView(codeType, title, payTitle, ChapterName);
	}

	/**
	 * 初始化的时候使用
	 * 
	 * @param autoDownload
	 */
	protected boolean dealContent(boolean autoDownload) {
		// Returns true only when the chapter was paginated. A null result is handled as an expired
		// login: the user is logged out and sent to UserLoginActivity, and the activity finishes.
		// State 2 shows a check error, and state 3 means not yet stored, so it is downloaded when
		// autoDownload is set.
		int chapterId = currChapterId;
		ChapterResult chapterResult = ChapterService.getChapterContent(bookId, chapterId);
		boolean result;

		if (chapterResult == null) {
			showToast("登录信息失效，请重新登陆");
			ReaderApplication.getInstance().logout();
            if (isAdded()) {
				Intent intent = new Intent(getActivity(), UserLoginActivity.class);
				startActivity(intent);
				getActivity().finish();
            }
			result = false;
		} else {
			switch (chapterResult.getState()) {
				case 2:
					// 校验失败
					showErrorView(EnumErrorCodeType.CHECK_CHAPTER_CONTENT_ERROR,
							EnumErrorCodeType.CHECK_CHAPTER_CONTENT_ERROR.getDesc());
					result = false;
					break;
				case 3:
					// 新章节
					// 从网上下载
					if (autoDownload) {
						buyChapter(false);
					}
					result = false;
					break;

				// 正常
				default:
					// 分页
					String additional = ChapterService.getChapterAdditionalContent(bookId, chapterId);
					String chapterName = ChapterService.getChapterNameContent(bookId, chapterId); // 章节名

					Bitmap adBitmap = getEndAdBitmap();
					// Pagination uses the current worker, passing the end-of-chapter ad bitmap,
					// which may be null.
					pageList = PageManager.newDealContent(getCurrWorker(), chapterName, chapterResult.getData(),
							additional, width, height, vSpacing, fontSize, adBitmap, fontColor);

					int position = 0;
					Bookmark bookmark = BookmarkService.getBookmark(bookId);
					// A bookmark restores the position only when it points at this same chapter;
					// otherwise the chapter opens at the start.
					if (bookmark != null && bookmark.getChapterId() == currChapterId) {
						position = bookmark.getPosition();
						System.out.println("书签--->position=" + position);
					}
					index = 0;
					if (position == 0) {
						// isLastPage opens the chapter on its final page when paging backwards
						// into it: with 8 pages, index is 7.
						if (isLastPage) {
							index = pageList.size() - 1;
						}
					} else {
						index = ReadService.getIndexByPosition(pageList, position);
					}

					// A chapter picked from the drawer always opens at page 0, whatever the
					// bookmark says, and the flag is consumed here.
					if (isChapterSelectedByDrawer) {
						index = 0;
						isChapterSelectedByDrawer = false;
					}

					System.out.println("--->初始化的 index=" + index);
					readView.initFirstPageView(index);

					readView.hideLogoTextAll();
					readView.hideErrorViewAll();
					// Paging is enabled again only after the view shows the new pages.
					loading = false;
					result = true;
					break;
			}
		}
		return result;
	}

	// 手动购买
	protected void buyChapter(boolean buy) {
		buyChapter(buy, false);
	}

	// 自动购买 / 手动购买
	protected void buyChapter(boolean buy, boolean auto) {
		if (isNetworkConnected()) {
			loading = true;
			// Kept so the reply handler can tell that this request was a purchase.
			buyChapter = buy;
			Map<String, Object> params = new HashMap<String, Object>();
			int autoFlag = 0;
			if (auto) {
				autoFlag = 1;
			}

			// 第一次进入小说阅读页面
			if (isFirstLoad || downloadNextOrPreFlag == 0) {
				params.put("chapterId", currChapterId);
				params.put("buy", buy);
				params.put("auto", auto);

				chapterContentThread = new StringSyncThread(handler, "/chapter1/" + bookId,
						1, downloadNextOrPreFlag, autoFlag, params);
				chapterContentThread.execute(EnumMethodType.POST);
			} else {
				cancelThread(chapterContentThreadBg);
				boolean next = true;
				if (downloadNextOrPreFlag == DOWNLOAD_FLAG_NEXT) {
					next = true;
				} else if (downloadNextOrPreFlag == DOWNLOAD_FLAG_PRE) {
					next = false;
				}
				params.put("next", next);
				params.put("buy", buy);
				params.put("auto", auto);

				chapterContentThread = new StringSyncThread(handler, "/chapter2/" + bookId + "/" + currChapterId,
						3, downloadNextOrPreFlag, autoFlag, params);
				chapterContentThread.execute(EnumMethodType.POST);
			}
		} else {
			// Offline, nothing is requested; the page shows a retry error and hasNetWorkError is
			// set.
			hasNetWorkError = true;
			String errMessage = "网络不给力\\n点击屏幕重试";
			if (isAdded()) {
				errMessage = getString(R.string.network_check_error);
			}
			showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, errMessage);
		}
	}

	/**
	 * Asks /chapter2/ for the chapter after currChapterId; the reply arrives as
	 * WHAT_CHAPTER_CONTENT_PRE with DOWNLOAD_FLAG_NEXT. The field holds only the most recently
	 * started prefetch, so after this method and loadPreChapterBg it refers to the
	 * previous-chapter request.
	 */
	protected void loadNextChapterBg() {
		if (!isNetworkConnected()) {
			LogUtil.logd(TAG, "--->没有网络访问，不预加载下一个章节");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("next", true);
			LogUtil.logd(TAG, "--->开始预加载下一个章节，currChapterId=" + currChapterId);
			chapterContentThreadBg = new StringSyncThread(handler, "/chapter2/" + bookId + "/" + currChapterId,
					WHAT_CHAPTER_CONTENT_PRE, DOWNLOAD_FLAG_NEXT, AUTO_FLAG_OFF, params);
			chapterContentThreadBg.execute(EnumMethodType.POST);
		}
	}

	/**
	 * Mirror of loadNextChapterBg with next=false. The reply carries DOWNLOAD_FLAG_PRE, so
	 * handleMessage records it as preChapterId.
	 */
	public void loadPreChapterBg() {
		if (!isNetworkConnected()) {
			LogUtil.logd(TAG, "--->没有网络访问，不预加载上一个章节");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("next", false);
			LogUtil.logd(TAG, "--->开始预加载上一个章节");
			chapterContentThreadBg = new StringSyncThread(handler, "/chapter2/" + bookId + "/" + currChapterId,
					WHAT_CHAPTER_CONTENT_PRE, DOWNLOAD_FLAG_PRE, AUTO_FLAG_OFF, params);
			chapterContentThreadBg.execute(EnumMethodType.POST);
		}
	}

	/**
	 * barrageThread is shared with loadDanmaku and sendDanmaku, so starting any of them cancels
	 * the one still in flight. The WHAT_BARRAGE_ALL reply then chains into loadEndChapterComment.
	 */
	public void loadDanmakuAll(int chapterId) {
		if (!isNetworkConnected()) {
			LogUtil.logd(TAG, "--->没有网络访问，不预加载弹幕");
		} else {
			System.out.println("--->开始加载弹幕 chapterId=" + chapterId);
			cancelThread(barrageThread);
			barrageThread = new StringSyncThread(handler, Constants.ANDROID_URL_BARRAGE_TOTAL + "/" + chapterId, WHAT_BARRAGE_ALL);
			barrageThread.execute(EnumMethodType.GET);
		}
	}

	/**
	 * The reply comes back as WHAT_BARRAGE, which has no case in this class's switch, so only
	 * super.handleMessage sees it.
	 */
	public void loadDanmaku(int chapterId) {
		if (!isNetworkConnected()) {
		  LogUtil.logd(TAG, "--->没有网络访问，不预加载弹幕");
		} else {
		     cancelThread(barrageThread);
		     barrageThread = new StringSyncThread(handler, Constants.ANDROID_URL_BARRAGE + "/" + chapterId,
				 WHAT_BARRAGE);
		      barrageThread.execute(EnumMethodType.POST);
		}
	}

	public void loadDanmakuCount(int chapterId) {
		if (!isNetworkConnected()) {
			LogUtil.logd(TAG, "--->没有网络访问，不预加载每段弹幕数");
			System.out.println("加载弹幕 chapterId=" + chapterId);
		} else {
			// Only one count request runs at a time; a newer chapter's request replaces the older
			// one.
			cancelThread(barrageThreadCount);
			barrageThreadCount = new StringSyncThread(handler, Constants.ANDROID_URL_BARRAGE_COUNT + "/" + chapterId,
					WHAT_BARRAGE_COUNT);
			barrageThreadCount.execute(EnumMethodType.GET);
		}
	}

	public void sendDanmaku(int chapterId, String comment) {
		if (!isNetworkConnected()) {
			LogUtil.logd(TAG, "--->没有网络访问，不预加载每段弹幕数");
			System.out.println("加载弹幕 chapterId=" + chapterId);
		} else {
			// Sending cancels a pending barrage load that uses the same field. The reply goes to
			// onSendDanmakuCompleted.
			cancelThread(barrageThread);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("content", comment);
			barrageThread = new StringSyncThread(handler, "/reply/add/4/" + chapterId, WHAT_BARRAGE_SEND_CHAPTER,
					params);
			barrageThread.execute(EnumMethodType.POST);
		}
	}

	/** 加载章节评论 **/
	public void loadEndChapterComment(int chapterId) {
		if (!isNetworkConnected()) {
			LogUtil.logd(TAG, "--->没有网络访问，不预加载每段弹幕数");
			System.out.println("加载弹幕 chapterId=" + chapterId);
		} else {
			cancelThread(barrageThreadEndComment);
			barrageThreadEndComment = new StringSyncThread(handler, "/reply/list/" + chapterId + "/4"
					+ "?pageSize=100&isAsc=false", WHAT_BARRAGE_CHAPTER_END);
			barrageThreadEndComment.execute(EnumMethodType.GET);
		}
	}

	/**
	 * 主动访问接口取得章节目录
	 */
	public void loadChapterList() {
		// The extra flag tells the request whether currentBook is still missing. While online, the
		// drawer shows a loading view and hides its error view until WHAT_CHAPTER_LIST arrives.
		if (isNetworkConnected()) {
			cancelThread(syncThreadChapterList);
			boolean bookMissing = false;
			if (currentBook == null) {
				bookMissing = true;
			}
			syncThreadChapterList = new StringSyncThread(handler, "/book/" + bookId + "/chapter",
					WHAT_CHAPTER_LIST, bookMissing);
			syncThreadChapterList.execute();
			showLoadingViewDrawer();
			hideChapterListErrorView();
		} else {
			if (isAdded()) {
				Toast.makeText(getActivity(), getResources().getString(R.string.network_fail), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * for onScroller 每一页数据是否处于加载中
	 **/
	public boolean isPagingAvailable() {
		// False while a chapter load is pending, so the page-scroll handling does not turn pages
		// during a load.
		return !loading;
	}

	/**
	 * @return 判断顶部和底部菜单单击事件是否被处理
	 */
	public boolean hideMenu() {
		// Returns true when the menu was open and is now closed, so a tap is used only to close
		// it.
		boolean hidden;
		if (readView.isShowing()) {
			readView.dismiss();
			hidden = true;
		} else {
			hidden = false;
		}
		return hidden;
	}

	protected void showErrorView(EnumErrorCodeType codeType, String errorTxt) {
		showErrorView(codeType, errorTxt, null, null);
	}

	protected void showErrorView(EnumErrorCodeType codeType, String errorTxt, String chapterName) {
		showErrorView(codeType, errorTxt, null, chapterName);
	}

	/**
	 * pageList is cleared even when the fragment is not added; the view is changed only while it
	 * is added. The code type picks the message, the buttons and whether the price line shows. The
	 * result is drawn on the view pager's current page, and loading is cleared so the user can
	 * retry.
	 */
	private void showErrorView(EnumErrorCodeType codeType, String errorTxt, String money, String chapterName) {
		if (pageList != null) {
			pageList.clear();
		}

		if (isAdded()) {
			errorCodeType = codeType;
			boolean showErrorTxt = true;
			boolean showButton = true;
			boolean showButton2 = false;
			boolean showButton3 = true;
			String buttonTxt = null;
			String buttonTxt2 = null;
			switch (codeType) {
				case NONE:
					errorTxt = getString(R.string.read_unknown_error);
					buttonTxt = getString(R.string.read_download_again);
					break;
				case NO_LOGIN:
					// Login errors hide the price line and the third button.
					money = null;
					errorTxt =  getString(R.string.read_vip_need_login);
					buttonTxt = getString(R.string.login);
					showButton3 = false;
					break;
				case NO_OBJECT:
					errorTxt = getString(R.string.chapter_not_exist);
					buttonTxt = getString(R.string.read_download_again);
					break;
				case PAY_FAIL:
					buttonTxt = getString(R.string.read_download_again);
					break;
				case PAY_NO_MONEY:
					buttonTxt = getString(R.string.money_pay);
					break;
				// The purchase page shows the price line instead of the error text, with buy and
				// auto-subscribe buttons.
				case PAY_NEED:
					showErrorTxt = false;
					buttonTxt = getString(R.string.read_buy_sure);
					showButton2 = true;
					// 开启自动购买
					buttonTxt2 = getString(R.string.book_detail_button_auto_subscribe);
					break;
				case DOWNLOAD_CHAPTER_CONTENT_ERROR:
					errorTxt = getString(R.string.download_content_fail);
					buttonTxt = getString(R.string.read_download_again);
					break;
				case CHECK_CHAPTER_CONTENT_ERROR:
					errorTxt = getString(R.string.check_content_fail);
					buttonTxt = getString(R.string.read_download_again);
					break;
				default:
					break;
			}

			ReadPageView readPageView = (ReadPageView) readView.getReadViewPager().getCurrentView();
			readPageView.getChapterText().setVisibility(View.VISIBLE);
			readPageView.showError(money, showErrorTxt, errorTxt, showButton, buttonTxt, showButton2, buttonTxt2, showButton3);
			readPageView.setTag(0);

			readView.hideLogoTextAll();
			// The chapter title is shown only when one is known; otherwise the title view is
			// hidden.
			if (StringUtil.strNotNull(chapterName)) {
				readPageView.getChapterText().setText(chapterName);
				readPageView.getChapterText().setVisibility(View.VISIBLE);
				readPageView.getChapterText().setTextColor(fontColor);
			} else {
				readPageView.getChapterText().setVisibility(View.GONE);
			}

			loading = false;
		}
	}

	protected boolean isNoPageList() {
		// True for both a null list and an empty one, as showErrorView leaves after clearing.
		return pageList == null || pageList.size() <= 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		readView.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping every pending request means no reply reaches handleMessage after destruction,
		// which onDestory also guards against.
		cancelThread(chapterContentThread);
		cancelThread(chapterContentThreadBg);
		cancelThread(barrageThread);
		cancelThread(barrageThreadCount);
		cancelThread(barrageThreadEndComment);
		cancelThread(syncThreadChapterList);

		// Receivers are registered in onAttach and are unregistered here, also when a transaction
		// has already removed the fragment (isAdded false) while its activity is still set.
		if (getActivity() != null && preDownloadChapterReceiver != null) {
			getActivity().unregisterReceiver(mqttReceiver);
			getActivity().unregisterReceiver(preDownloadChapterReceiver);
		}

		// Both popups are dismissed so they do not outlive the fragment.
		dismiss(readView.getPopActionBar());
		dismiss(readView.getPopFontWindow());

	}

	// 单击中间
	public void middleSingleTap() {
		// An open font popup is closed on its own. Otherwise the action bar and footer toggle
		// together, with the action bar's state standing for both. Opening them also sets the book
		// name and the day or night state.
		if (readView != null) {
			PopupWindow popFont = readView.getPopFontWindow();
			if (popFont.isShowing()) {
				popFont.dismiss();
			} else {
				PopupWindow popActionBar = readView.getPopActionBar();
				PopupWindow popFooter = readView.getPopFooter();
				boolean showing = popActionBar.isShowing();
				if (showing) {
					LogUtil.logd(TAG, "点击中间，关闭阅读菜单");
					readView.showFullScreenAndShowStatusBar(false);
					readView.getPopFontWindow().dismiss();
					popActionBar.dismiss();
					popFooter.dismiss();
				} else {
					LogUtil.logd(TAG, "点击中间，显示阅读菜单");
					popActionBar.showAtLocation(readView, Gravity.TOP, 0, 0);
					popFooter.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
					readView.getPopActionBarView().setBookName(bookName);
					setDayModelStatus();

					readView.showFullScreenAndShowStatusBar(true);
				}
			}
		}
	}

	protected void setDayModelStatus() {
		// The footer shows day mode only when config_read_model equals DAY_MODEL_DAY.
		int readMode = ConfigService.getIntValue("config_read_model");
		if (readView.getPopFooterView() != null) {
			readView.getPopFooterView().setDayModel(readMode == DAY_MODEL_DAY);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void updateBookMark() {
		// Runs off the main thread. The previous bookmark is read before the update so the chapter
		// change can be detected: moving from chapter 12 to 13 syncs to the server, while moving
		// within 12 only updates the local store. With no bookmark the last id is 0, so any
		// nonzero chapter syncs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 拿到当前chapterid 和 position
				int position = getCurrentPosition();
				// 判断是否改变章节，从数据库或者缓存中取出上次书签
				Bookmark lastBookmark = BookmarkService.getBookmark(bookId);
				int lastBookmarkChapterId = 0;
				if (lastBookmark != null) {
					lastBookmarkChapterId = lastBookmark.getChapterId();
				}

				// 更新缓存和数据库中的书签
				BookmarkService.updateBookmark(bookId, currChapterId, position);
				// 更新阅读历史，使用currentBook
				if (currentBook != null) {
					BookHistoryService.addOrUpdateHistory(currentBook);
				}

				// 只有当是新章节的时候才去同步到服务器
				if (currChapterId != lastBookmarkChapterId) {
					LogUtil.logd(TAG, "同步书签到服务器");
					 bookMarkSyncTread = new StringSyncThread(handler, NetUtil
					 .getBookMarkSyncUrl(bookId, currChapterId,
					 position));
					 bookMarkSyncTread.execute();
				}
			}
		}).start();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The options-menu key acts like a tap in the middle of the page.
		middleSingleTap();
	}

	/**
	 * An "intent_filter_pre_download" broadcast prefetches the chapter after currChapterId.
	 */
	private BroadcastReceiver preDownloadChapterReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			loadNextChapterBg();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both receivers are tied to this activity; onDestroy unregisters them.
		activity.registerReceiver(mqttReceiver, new IntentFilter("mqtt_notify"));
		activity.registerReceiver(preDownloadChapterReceiver, new IntentFilter("intent_filter_pre_download"));
	}

	/**
	 * Handles "mqtt_notify" broadcasts for this book only. When the current chapter is deleted,
	 * preChapterId is preferred, then nextChapterId, each only if above 0. The chosen neighbour is
	 * consumed, the activity intent is updated so a restart opens it, and the content reloads. For
	 * example, with 20 deleted and pre 19, reading moves to 19 and pre becomes 0. With neither id
	 * above 0, nothing changes.
	 */
	private BroadcastReceiver mqttReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String serverMsgStr = intent.getStringExtra("serverMsg");
			if (serverMsgStr != null && serverMsgStr.length() > 0) {
				ServerMsg serverMsg = ServerMsg.getServerMsg(serverMsgStr);
				JSONObject json = JsonUtil.getJSONObject(serverMsg.getContent());
				int bId = JsonUtil.getInt(json, "bookId");
				if (bId == bookId) {
					switch (serverMsg.getEnumMQTTType()) {
						case CHAPTER_DEL:
							int cId = JsonUtil.getInt(json, "chapterId");
							if (cId == currChapterId) {
								// 当前章节被删除时，改为加载相邻章节
								int chapterId = 0;
								if (preChapterId > 0) {
									chapterId = preChapterId;
									preChapterId = 0;
								} else if (nextChapterId > 0) {
									chapterId = nextChapterId;
									nextChapterId = 0;
								}
								if (chapterId > 0) {
									currChapterId = chapterId;
                                  if (isAdded()) {
                                  	BaseReadFragment.this.activity.getIntent().putExtra("chapterId", chapterId);
                                  }
									reloadContent();
                                  if (isAdded()) {
                                    Toast.makeText(getActivity(), R.string.read_chapter_del, Toast.LENGTH_SHORT).show();
                                  }
								}
							}
							break;
					}
				}
			}
		}
	};

	/**
	 * Subclass hooks called from handleMessage and dealError on the handler's thread.
	 */
	abstract void onDealError(JSONObject json);

	abstract void onLoadDanmakuCompleted(JSONArray jsonArray);

	abstract void onLoadDanmakuEndCompleted(JSONArray jsonArray);

	abstract void onLoadDanmakuCountCompleted(JSONArray jsonArray);

	abstract void onSendDanmakuCompleted(JSONObject json);

	abstract void currentIsLastChapterLastPage();
	
	abstract void ReadViewAutoBuyClicked();

	abstract void onLoadChapterListCompleted(String callbackStr);

	public void onSizeChange() {
		// Posting to readView runs the repagination after the view has its new size.
		readView.post(new Runnable() {

			@Override
			public void run() {
				setSize();
				dealContent(true);
			}
		});

	}

	/**
	 * Returns whichever of the two workers is not current; the two never swap until
	 * changeCurrWorker is called.
	 */
	protected PageWorker getUnuseWorker() {
		int unuseIndex = 0;
		if (workerIndex == 0) {
			unuseIndex = 1;
		}
		return workers[unuseIndex];
	}

	protected PageWorker getCurrWorker() {
		return workers[workerIndex];
	}

	protected void changeCurrWorker() {
		int unuseIndex = 0;
		if (workerIndex == 0) {
			unuseIndex = 1;
		}
		workerIndex = unuseIndex;
	}

	public Bitmap getEndAdBitmap() {
		// Built once when the end-of-page ad is enabled: the ad layout is inflated, its button
		// text comes from the ad's "btn" field, and the view is drawn to a bitmap. When ads are
		// disabled this returns null. It needs an attached activity to inflate.
		if (endAdBitmap == null && ADService.isReadPageEndADEnable()) {
			JSONObject adJsonObj = ADService.getReadPageEndAD();
			View adView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_read_ad, null);
			TextView adBtnTextView = (TextView) adView.findViewById(R.id.text_ad);
			adBtnTextView.setText(JsonUtil.getString(adJsonObj, "btn"));

			endAdBitmap = BitmapUtil.loadBitmapFromView(adView);
		}
		return endAdBitmap;
	}

	public boolean isFirstLoad() {
		return isFirstLoad;
	}

	/**
	 * Setting this to true makes the next buyChapter fetch currChapterId directly through
	 * /chapter1/.
	 */
	public void setIsFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
	}

	//异步调用
	public class LoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
        	// Only checks that the fragment is still attached; no other background work is done.
        	return getActivity() == null ? false : true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
			// Runs on the main thread, so reloadContent can update views here.
			if (result) {
			  reloadContent();
            }
        }
    }
}
