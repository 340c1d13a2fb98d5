/*
 * Runs the reading screen for one book. It turns the current chapter, the one before it and the
 * one after it into pages for the paging view and keeps the drawer's chapter list in step with the
 * chapter on screen. The view pager first asks hasNext/hasPrev, then drawOnView, then
 * pageShownAtIndex. These calls share the neighbour chapter ids, the cache flags and tempPageList,
 * and pageShownAtIndex moves those ids forward or back once a new page is shown. Several
 * background requests (auto-subscribe, follow, chapter-end recommendations, book detail) send
 * their replies to handleMessage, where each message id is routed to its own handler. The fragment
 * also keeps the clock, battery, theme and brightness settings, a pull-up comment panel and a
 * chapter-end recommendation page.
 */
package com.solviro.reader.activity.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.chapterlist.MyExpandableListAdapter;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.ScreenBrightnessManager;
import com.solviro.reader.application.thirdpart.iml.ShareBookListener;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.BookContent;
import com.solviro.reader.model.domain.ChapterResult;
import com.solviro.reader.model.domain.DanmakuCountInfo;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.page.Page;
import com.solviro.reader.page.PageManager;
import com.solviro.reader.page.PageWorker;
import com.solviro.reader.service.ADService;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.GestureDirection;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.BatteryView;
import com.solviro.reader.view.ShareBookDialog;
import com.solviro.reader.vo.ChapterProto;
import com.solviro.reader.widget.ChapterDrawerLayout;
import com.solviro.reader.widget.ReadFontView;
import com.solviro.reader.widget.ReadFooterView;
import com.solviro.reader.widget.ReadPageView;
import com.solviro.reader.widget.ReadSendDanmakuView;
import com.solviro.reader.widget.ReadTopView;
import com.solviro.widget.pager.ReadView;
import com.solviro.widget.pager.ReadViewPager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读Fragment
 */
public class ReadFragment extends BaseReadFragment implements View.OnTouchListener,
		ReadView.IReadViewAdapter, ReadPageView.IReadPageViewListener, ReadTopView.IReadTopViewListener,
		ReadFontView.IReadFontViewListener, ReadFooterView.IReadFooterViewListener, LayoutFactory.IOpenBookHolder,
		ReadSendDanmakuView.IReadSendDanmakuViewListener {

	/**
	 * Message id for the reply to the POST that switches auto-subscribe on or off; handled by
	 * handleBookAutoBuyChangeResult.
	 */
	private static final int WHAT_BOOK_AUTO_BUY_CHANGE = 1001;

	/**
	 * Message id for the reply that reports the current auto-subscribe state; sent from
	 * initAutoBuyStatus.
	 */
	private static final int WHAT_BOOK_AUTO_BUY_STATUS = 1002;

	public static final int WHAT_BOOK_DEL_FOLLOW = 19;

	public static final int WHAT_BOOK_FOLLOW = 5;

	public static final int WHAT_CHAPTER_END_RECOMMEDN_SYNC = 4;

	/**
	 * Message id given to the book-detail request in openBook. Replies to that request go to a
	 * private Handler, not to handleMessage.
	 */
	protected static final int WHAT_BOOK_PRE_LOAD = -100;

	/**
	 * Values for setStatusText. The default 0 of lastStatusType equals REPLY_STATUS_CLOSE, so the
	 * first call with CLOSE sets no text.
	 */
	public static final int REPLY_STATUS_CLOSE = 0;

	public static final int REPLY_STATUS_OPEN = 1;

	public static final int REPLY_STATUS_LOADING = 2;

	public static final int REPLY_STATUS_COMPLETE = 3;

	public static final int REPLY_STATUS_ERROR = -1;

	private View view;

	private TextView textView_name;

	private static final String TAG = "ReadFragment";

	/** 章节列表是否倒序 */
	private boolean isChapterReversed;

	/** 返回键 */
	public RadioButton chEndBack;

	// 评论
	public RelativeLayout comments;
	public TextView openStatusView;
	/**
	 * Lets ObjectAnimator move the status label's top margin in openComment.
	 */
	private ViewWrap openStatusViewWrap;

	private View bottomInfoView;// 底部

	/**
	 * 评论提示状态栏高度
	 */
	private int openStatusHeight = 80;

	/**
	 * 加载评论提示阀值
	 */
	private int noticeOpenHeight = 120;

	/** 阅读视图的边距包装 */
	private ViewWrap readViewWrap;

	/**
	 * [0-1]纵向滑动比率
	 */
	private float ratio = 0.6f;

	private ListView chapterEndRecommendListView;

	private View chapterEndRecommendLayOut;

	private TextView chEndTextView;

	/**
	 * True while the chapter-end recommendation page is showing; onTouch checks it to decide
	 * whether a right swipe should leave that page.
	 */
	private boolean isChEndRecommedShow = false;
	/** 触摸坐标 */
	public float upX, upY, downX, downY;

	/** 发送弹幕窗口 */
	private PopupWindow popSendDanmaku;

	/** 缓存已阅读过的章节IDs */
	public HashSet<Integer> chapterIds = new HashSet<Integer>();

	/**
	 * Builds the chapter-end recommendation rows. It is created in initChaperEndRecommend with
	 * this fragment as its IOpenBookHolder.
	 */
	private LayoutFactory layoutFactory;

	/** 上次的状态文字类型 */
	private int lastStatusType;

	private RadioButton chEndShare;

	private TextView chapter_reply_nofity;

	private ShareBookDialog shareBookDialog;

	/** 同步线程 */
	protected StringSyncThread bookThread;

	/** 标题栏对象 */
	private ReadTopView toolbarView;

	/** 弹出进度窗口 */
	private ProgressDialog pd;

	/**
	 * The last auto-subscribe reply, from either the status request or the change request.
	 * clickAutoBuy reads its "auto" value to decide what to send next, and treats null as not yet
	 * loaded.
	 */
	private JSONObject autoBuyJson;

	/** 同步线程 */
	protected StringSyncThread syncThread;

	private StringSyncThread voteSyncThread;

	private StringSyncThread followSyncThread;

	private StringSyncThread autoSyncThread;

	private StringSyncThread autoStatusSyncThread;

	/** 当前对接的站点推荐地址 */
	private static String chapterEndRecommandUrl;

	/**
	 * Passed to the recommendation sync thread as its cache flag.
	 */
	private static boolean useCache = true;

	/**
	 * Created in onActivityCreated. handleMessage hands every message to it first without a null
	 * check, so it must exist before the first reply arrives.
	 */
	public ChapterReplyCtrl chapterReplyCtrl;

	private TextView timeTextView;

	/** 下一章是否没有缓存 */
	private boolean isNoNextCache = true;

	/**
	 * Same as isNoNextCache, for the previous chapter; pageShownAtIndex only moves the ids back
	 * when it is false.
	 */
	private boolean isNoPreCache = true;

	private boolean isJumpIntoPreChapter = false;

	private boolean isJumpIntoNextChapter = false;

	/**
	 * Makes hasNext/hasPrev look up the neighbour chapter's cache at most once per shown page;
	 * pageShownAtIndex sets it back to false.
	 */
	private boolean isCacheChecked = false;

	/**
	 * Set when a page-limit or network toast has been shown, so repeated hasNext/hasPrev calls at
	 * the same edge show it only once; cleared when paging succeeds.
	 */
	private boolean isFirstEnd;

	/**
	 * Sizes for danmaku items, in dp until setSize converts them to pixels in place.
	 */
	private int BITMAP_WIDTH = 26;
	private int BITMAP_HEIGHT = 26;
	private int DANMU_TEXT_SIZE = 18;
	private int DANMU_PADDING = 5;
	private int DANMU_PADDING_INNER_LEFT = 4;
	private int DANMU_PADDING_INNER_TOP = 9;
	private int DANMU_PADDING_INNER_RIGHT = 5;
	private int DANMU_PADDING_INNER_BOTTOM = 4;
	private int DANMU_RADIUS = 15;
	private int DANMU_IMG_MARGIN_R = 2;

	private int timeAdditional = 0;
	private long danmakuPosition;

	private BatteryView batteryView;

	private int[] colorArray = new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF,
			0xFFFFFF00, 0xFFFF00FF, 0xFFFFFFFF, 0xFF00FFFF };

	private List<DanmakuCountInfo> countInfoList = new ArrayList<DanmakuCountInfo>();
	private Map<String, DanmakuCountInfo> countInfoMap = new HashMap<String, DanmakuCountInfo>();
	private Button button_reverse;

	/**
	 * Converts each danmaku dimension from dp to px by overwriting its field, so a second call
	 * would convert values that are already pixels.
	 */
	private void setSize(Context context) {
		BITMAP_WIDTH = DensityUtil.dip2px(context, BITMAP_HEIGHT);
		BITMAP_HEIGHT = DensityUtil.dip2px(context, BITMAP_HEIGHT);
		DANMU_PADDING = DensityUtil.dip2px(context, DANMU_PADDING);
		DANMU_PADDING_INNER_LEFT = DensityUtil.dip2px(context,
				DANMU_PADDING_INNER_LEFT);
		DANMU_PADDING_INNER_TOP = DensityUtil.dip2px(context,
				DANMU_PADDING_INNER_TOP);
		DANMU_PADDING_INNER_RIGHT = DensityUtil.dip2px(context,
				DANMU_PADDING_INNER_RIGHT);
		DANMU_PADDING_INNER_BOTTOM = DensityUtil.dip2px(context,
				DANMU_PADDING_INNER_BOTTOM);
		DANMU_RADIUS = DensityUtil.dip2px(context, DANMU_RADIUS);
		DANMU_TEXT_SIZE = DensityUtil.dip2px(context, DANMU_TEXT_SIZE);
		DANMU_IMG_MARGIN_R = DensityUtil.dip2px(context, DANMU_IMG_MARGIN_R);
	}

	/**
	 * 弹幕头像+边框
	 * 
	 * @param headerDrawable
	 *            头像
	 * @param danmuContent
	 *            弹幕内容
	 */

	private SpannableStringBuilder createSpannableWithHeader(
			Drawable headerDrawable, CharSequence danmuContent) {
		// The placeholder text only gives the ImageSpan a range to cover; the image is drawn over
		// those six characters in front of the content.
		String bitmapStr = "bitmap";
		SpannableStringBuilder spanStr = new SpannableStringBuilder(bitmapStr);
		ImageSpan span = new ImageSpan(headerDrawable);
		spanStr.setSpan(span, 0, bitmapStr.length(),
				SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		spanStr.append(danmuContent);
		// A fully transparent background span over the whole text, both image and message.
		spanStr.setSpan(new BackgroundColorSpan(0x00000000), 0,
				spanStr.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
		return spanStr;
	}

	/**
	 * 关闭
	 */
	@Override
	public void clickClose() {
		if (popSendDanmaku != null) {
			popSendDanmaku.dismiss();
		}
	}

	/**
	 * 发送弹幕
	 * 
	 * @param content
	 */
	@Override
	public void clickSend(String content) {
		// Blank content is not sent. Otherwise the loading view shows the "sending" text until
		// onSendDanmakuCompleted hides it.
		if (StringUtil.strNotNull(content)) {
			sendDanmaku(currChapterId, content);
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
				TextView textView = (TextView) loadingView
						.findViewById(R.id.text_view);
				if (textView != null) {
					textView.setText(R.string.sending);
				}
			}
		} else {
			showToast("请输入内容");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class inflates the layout and sets readView, loadingView and the other shared
		// fields that are used below.
		view = super.onCreateView(inflater, container, savedInstanceState);

		// Must be set before onActivityCreated, which uses it in loadChapterEndRecommandData.
		chapterEndRecommandUrl = SiteTypeUtil.getChapterEndRecommendUrl();

		readView.setAdapter(this);

		ReadViewPager viewPager = readView.getReadViewPager();
		readViewWrap = new ViewWrap(readView);
		comments = (RelativeLayout) view.findViewById(R.id.comments);
		chapter_reply_nofity = (TextView) view
				.findViewById(R.id.chapter_reply_nofity);
		openStatusView = (TextView) view.findViewById(R.id.open_status);
		openStatusViewWrap = new ViewWrap(openStatusView);

		// Sets screenHeight, which the comment-panel animations and changeReadViewPosition use.
		getScreenHeight();

		// The pager holds two page views, one on screen and one spare; both must report back to
		// this fragment.
		ReadPageView wrapper1 = (ReadPageView) viewPager.getUnUseView();
		wrapper1.setIReadPageViewListener(this);
		ReadPageView wrapper2 = (ReadPageView) viewPager.getCurrentView();
		wrapper2.setIReadPageViewListener(this);

		batteryView = (BatteryView) view.findViewById(R.id.batteryView);
		timeTextView = (TextView) view.findViewById(R.id.text_time);
		timeTextView.setTypeface(PageManager.fzlthTypeface);
		timeTextView.setTextColor(fontColor);
		timeTextView.setText(getNowTime());
		batteryView.setColor(fontColor);

		bottomInfoView = view.findViewById(R.id.layout_read_info);
		initChaperEndRecommend(view);
		loadingView = view.findViewById(R.id.loading_view);
		View btnRefresh = view.findViewById(R.id.btn_chapter_list_refresh);
		if (btnRefresh != null) {
			btnRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadChapterList();
				}
			});
		}

		chapterListErrorView = view.findViewById(R.id.error_view_chapter_list);
		if (chapterListErrorView != null) {
			chapterListErrorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadChapterList();
				}
			});
		}
		textView_name = (TextView) view.findViewById(R.id.textView_book_name);
		if (textView_name != null && currentBook != null) {
			textView_name.setText("《" + currentBook.getBookName()
					+ "》");
		}
		drawerLayout = (ChapterDrawerLayout) view.findViewById(R.id.root);
		// The drawer stays locked closed so it can't be swiped open. It is unlocked only after a
		// button opens it and locked again when it closes.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Any open menu over the reading view is closed as soon as the drawer starts to
				// slide.
				if (readView.isShowing()) {
					readView.dismiss();
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// clickChapter is set by a chapter tap in the list, so closing the drawer after a
				// tap starts loading that chapter; closing it any other way loads nothing.
				if (clickChapter) {
					new LoadTask().execute();
				}
				drawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		});

		expandableListView = (ExpandableListView) view
				.findViewById(R.id.list_view);

		epListAdapter = new MyExpandableListAdapter(getActivity(), null,
				currChapterId, true);
		expandableListView.setAdapter(epListAdapter);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A tapped chapter becomes the current chapter. The neighbour ids are reset to 0
				// because they belonged to the old position, and the load is deferred until
				// onDrawerClosed. Paragraph comment views on the current page are removed so the
				// old chapter's comments don't stay on screen.
				if (epListAdapter != null) {
					ChapterProto chapterProto = epListAdapter
							.getChapterProto();
					if (chapterProto != null) {
						ChapterProto.Volume volume = chapterProto
								.getVolume(groupPosition);
						if (volume != null) {
							if (volume.getChapter(childPosition) != null) {
								int chapterId = volume.getChapter(
										childPosition).getChapterId();
								epListAdapter.setCurrChapterId(chapterId);
								epListAdapter.notifyDataSetChanged();
								drawerLayout.closeDrawer(Gravity.LEFT);
								currChapterId = chapterId;
								nextChapterId = 0;
								preChapterId = 0;
								isFirstLoad = true;
								clickChapter = true;
								isChapterSelectedByDrawer = true;
								// Called with the book id before the chosen chapter is loaded.
								ChapterService.delBook(bookId);
								showLoading((ReadPageView) readView
										.getViewPager().getCurrentView(), true);

								if (readView.getViewPager() != null
										&& readView.getViewPager()
												.getCurrentView() != null
										&& ((ReadPageView) readView
												.getViewPager()
												.getCurrentView())
												.getLayoutParagraphComment() != null) {
									((ReadPageView) readView.getViewPager()
											.getCurrentView()).getLayoutParagraphComment()
											.removeAllViews();
								}
							}
						}
					}

				}
				return true;
			}
		});

		// The chapter list comes from the launching intent's "content" bytes if present, otherwise
		// from BookContentService. If neither has it, the error view is shown; loadChapterList
		// below still asks for a fresh copy.
		byte[] chapterByte = getActivity().getIntent().getByteArrayExtra(
				"content");
		if (chapterByte == null) {
			BookContent bookContent = BookContentService
					.getBookContent(bookId);
			if (bookContent != null) {
				chapterByte = bookContent.getContent();
			}
		}
		if (chapterByte != null) {
			ChapterProto chapterProto = ChapterProto
					.parseFrom(chapterByte);
			hideChapterListErrorView();
			epListAdapter.setChapterProto(chapterProto);
			epListAdapter.notifyDataSetChanged();
			dealChapterListPosition(true);
		} else {
			showChapterListErrorView();
		}
		button_reverse = (Button) view
				.findViewById(R.id.btn_chapter_list_reverse);
		button_reverse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the order and reverses the adapter's ChapterProto in place.
				// Scrolling then jumps to the first group, and the button text names the order a
				// further tap would give.
				isChapterReversed = !isChapterReversed;
				reverseChapterList(epListAdapter.getChapterProto());
				epListAdapter.notifyDataSetChanged();
				dealChapterListPosition(false);
				if (isChapterReversed) {
					button_reverse.setText("正序");
				} else {
					button_reverse.setText("倒序");
				}
			}

		});
		loadChapterList();
		// 阅读模式
		int readMode = ConfigService.getIntValue("config_read_model");
		if (readMode == 0) {
			readMode = DAY_MODEL_DAY;
			ConfigService.saveValue("config_read_model", readMode);
			ConfigService.saveValue("config_read_theme",
					ReadFontView.EnumReadTheme.THEME1.getId());
		}
		if (this.theme == null) {
			this.theme = ReadFontView.EnumReadTheme.getEnum(ConfigService
					.getIntValue("config_read_theme"));
		}
		// The drawer colours follow the saved theme in day mode and the night theme otherwise;
		// getResources is only called while the fragment is attached.
		if (readMode == DAY_MODEL_DAY) {
			epListAdapter.setTheme(this.theme);
			if (isAdded()) {
				drawerContainer.setBackgroundColor(getResources().getColor(
						this.theme.getFontBgColor()));
				textView_name.setTextColor(getResources().getColor(
						this.theme.getFontColor()));
			}
		} else {
			epListAdapter.setTheme(ReadFontView.EnumReadTheme.THEME_NIGHT);
			if (isAdded()) {
				drawerContainer.setBackgroundColor(getResources().getColor(
						ReadFontView.EnumReadTheme.THEME_NIGHT.getFontBgColor()));
				textView_name.setTextColor(getResources().getColor(
						ReadFontView.EnumReadTheme.THEME_NIGHT.getFontColor()));
			}
		}
		epListAdapter.notifyDataSetChanged();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked again on every resume because the book may have been added to or removed from
		// the shelf on another screen.
		initBookFollowStatus();
	}

	/**
	 * Reverses the order of the chapters in each volume, then the order of the volumes, all in
	 * place; a null proto or empty volume list is left alone.
	 */
	private void reverseChapterList(ChapterProto chapterProto) {
		if (chapterProto != null) {
			List<ChapterProto.Volume> volumes = chapterProto.getVolumeList();
			if (volumes != null && volumes.size() != 0) {
				for (int i = 0; i < volumes.size(); i++) {
					ChapterProto.Volume volume = volumes.get(i);
					Collections.reverse(volume.getChapterList());
				}
				Collections.reverse(volumes);
			}
		}
	}

	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(Gravity.LEFT);
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.LEFT);
	}

	public void openDrawer() {
		drawerLayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * Binds the chapter-end page. The page and its list both use onTouch, which is what lets a
	 * right swipe leave the page.
	 */
	private void initChaperEndRecommend(View view) {
		// 推荐列表
		chapterEndRecommendListView = (ListView) view
				.findViewById(R.id.chapter_end_recommend_list);

		// 推荐列表页布局
		chapterEndRecommendLayOut = view
				.findViewById(R.id.chapter_end_recommend);

		chEndBack = (RadioButton) chapterEndRecommendLayOut
				.findViewById(R.id.ch_end_back);
		chEndShare = (RadioButton) chapterEndRecommendLayOut
				.findViewById(R.id.ch_end_share);

		chEndTextView = (TextView) chapterEndRecommendLayOut
				.findViewById(R.id.chapter_end_rec_text);

		chapterEndRecommendLayOut.setOnTouchListener(this);
		chapterEndRecommendListView.setOnTouchListener(this);

		chEndBack.setOnClickListener(new View.OnClickListener() {// 顶部返回按钮
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
		chEndShare.setOnClickListener(new View.OnClickListener() {// 顶部分享按钮
					@Override
					public void onClick(View v) {
						showShareBookDialog();
					}
				});
		layoutFactory = new LayoutFactory(getActivity(), this);
		layoutFactory.setOnTouchListenerForEndRecommand(this); // 为扩展item设置touch事件

	}

	/**
	 * 创建章节结束页面
	 */
	public void createEndRecommendPage() {

		// Rows are built only when cached recommendation data exists; the list is drawn with the
		// single type 4.
		JSONArray list = getChapterEndRecommandLocalData();
		int[] types = { 4 };
		if (list != null) {
			layoutFactory.createPage(list, types,
					chapterEndRecommendListView, true);
		}

	}

	/**
	 * 显示章节结束推荐列表
	 * 
	 * @return
	 */
	public boolean showEndRecommendPageLayout() {
		// Hides the reading view and shows the end page with a slide-left animation. The header
		// text changes only for finished books, and night mode uses the night background colour in
		// place of the theme's.
		comments.setVisibility(View.INVISIBLE);
		readView.setVisibility(View.INVISIBLE);
		chapterEndRecommendLayOut.setVisibility(View.VISIBLE);

		readView.setAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_left_out));
		chapterEndRecommendLayOut.setAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.push_left_in));

		openStatusView.setVisibility(View.INVISIBLE);
		isChEndRecommedShow = true;

		// 是否完结
		if (currentBook != null && currentBook.getFinished() == 1) {
			chEndTextView.setText(R.string.chapter_end_rec_is_finished);
		}
		if (isAdded() && theme != null) {
			if (ConfigService.getIntValue("config_read_model") == DAY_MODEL_NIGHT) {
				chapterEndRecommendLayOut.setBackgroundColor(getResources()
						.getColor(R.color.read_font2_bg_color));
				chapterEndRecommendListView.setBackgroundColor(getResources()
						.getColor(R.color.read_font2_bg_color));
			} else {
				chapterEndRecommendLayOut.setBackgroundColor(getResources()
						.getColor(theme.getFontBgColor()));
				chapterEndRecommendListView.setBackgroundColor(getResources()
						.getColor(theme.getFontBgColor()));
			}
		}

		return true;

	}

	/**
	 * 关闭章节结束推荐列表
	 * 
	 * @return
	 */
	public boolean hideEndRecommendPageLayout() {

		// Moves the stored touch points to a far-off value so the last swipe's coordinates are not
		// left behind.
		downX = 10000f;
		upX = 10000f;
		downY = 10000f;
		upY = 10000f;

		comments.setVisibility(View.INVISIBLE);
		readView.setVisibility(View.VISIBLE);
		chapterEndRecommendLayOut.setVisibility(View.INVISIBLE);

		readView.setAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_in));
		chapterEndRecommendLayOut.setAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.push_right_out));

		openStatusView.setVisibility(View.INVISIBLE);

		isChEndRecommedShow = false;

		return true;

	}

	/**
	 * A tap on auto-subscribe in the reading view only asks the server for the current state
	 * again; it does not change it.
	 */
	@Override
	void ReadViewAutoBuyClicked() {
		LogUtil.logd(TAG, "--->点击了阅读页面的自动订阅按钮");
		// 同步自动订阅状态
		initAutoBuyStatus();

	}

	@Override
	void currentIsLastChapterLastPage() {
		// Reached when paging forward past the last page of the last chapter.
		showEndRecommendPageLayout();
		createEndRecommendPage();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Battery changes are a sticky broadcast, so the level is also delivered at registration.
		// Both receivers are unregistered in onDestroy.
		activity.registerReceiver(this.batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		activity.registerReceiver(this.timeReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));
	}

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Converts the reported level to a percentage of scale. Example: level 45 on scale 50
			// gives 45 * 100 / 50 = 90.
			int totalPower = intent.getIntExtra("level", 0);
			int scale = intent.getIntExtra("scale", 100);
			int power;
			power = (totalPower * 100 / scale);
			batteryView.setPower(power);
		}
	};

	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Time ticks arrive once a minute, which is enough for the HH:mm clock.
			timeTextView.setText(getNowTime());

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(this.batteryReceiver);
		getActivity().unregisterReceiver(this.timeReceiver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The recommendation list, auto-subscribe state and follow state are requested here
		// because their replies go to handleMessage, which needs chapterReplyCtrl; that object is
		// created at the end of this method.
		loadChapterEndRecommandData(); // 章节结束页数据
		initAutoBuyStatus(); // 自动订阅状态
		initBookFollowStatus();
		if (currentBook == null) {

			// When no Book was passed in, it is rebuilt from the cached book-detail JSON under the
			// book's URL, reading its "book" object.
			String replaceWastageUrl = getBookUrl(bookId); // 缓存书籍内容
			String bookStr2 = StringHelper.loadCacheString(replaceWastageUrl);
			JSONObject bjson2 = JsonUtil.getJSONObject(bookStr2);
			bjson2 = JsonUtil.getJSONObject(bjson2, "book");
			currentBook = BookService.getBook(bjson2);

		}
		chapterReplyCtrl = new ChapterReplyCtrl(this, handler, comments)
				.init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化书籍收藏状态
	 */
	private void initBookFollowStatus() {
		// The book's presence in BookService's store is what counts as followed; the toolbar is
		// only updated once the reading view exists.
		if (readView != null) {
			toolbarView = readView.getPopActionBarView();
			Book book = BookService.getBook(bookId);
			if (book != null) {
				toolbarView.setBookFollowed();
			} else {
				toolbarView.setBookUnFollowed();
			}
		}
	}

	/**
	 * 初始化自动订阅状态
	 */
	private void initAutoBuyStatus() {
		// The reply comes back as WHAT_BOOK_AUTO_BUY_STATUS and is stored in autoBuyJson.
		autoStatusSyncThread = new StringSyncThread(this.handler, "/book/"
				+ bookId + "/autoSubscribe", WHAT_BOOK_AUTO_BUY_STATUS);
		autoStatusSyncThread.execute();
	}

	private String getBookUrl(int bookId) {
		return NetUtil.getBookRelUrl(bookId);
	}

	/**
	 * 获取章节结束页推荐List,推荐list
	 * 
	 * @return chapterEndRecommandList
	 */
	public JSONArray getChapterEndRecommandLocalData() {

		// Returns null in three cases: nothing cached, "result" false, or a missing or empty
		// "data" array. Otherwise it returns that array.
		String bookStr = StringHelper.loadCacheString(chapterEndRecommandUrl);
		if (bookStr == null) {
			return null;
		} else {
			JSONObject bjson = JsonUtil.getJSONObject(bookStr);
			boolean result = JsonUtil.getBoolean(bjson, "result");

			if (!result) {
				return null;
			}

			JSONArray array = JsonUtil.getJSONArray(bjson, "data");

			if (array == null || array.length() <= 0) {
				return null;
			}

			return array;
		}

	}

	/**
	 * 提示有新评论
	 */
	public void notifyReplyTips() {

		// Fades the new-reply banner in over 800 ms and keeps it visible. Once shown it waits 3000
		// ms, fades out over another 800 ms, and only then becomes GONE.
		AlphaAnimation alphaAniamtion = new AlphaAnimation(0, 1);
		alphaAniamtion.setFillEnabled(true);
		alphaAniamtion.setFillAfter(true);

		alphaAniamtion.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				chapter_reply_nofity.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				final AlphaAnimation alphaAniamtion = new AlphaAnimation(1, 0);
				alphaAniamtion.setInterpolator(new AccelerateInterpolator());

				alphaAniamtion.setFillEnabled(true);
				alphaAniamtion.setFillAfter(true);
				alphaAniamtion.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						chapter_reply_nofity.setVisibility(View.GONE);
					}
				});
				alphaAniamtion.setDuration(800);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						chapter_reply_nofity.startAnimation(alphaAniamtion);
					}
				}, 3000);
			}
		});

		alphaAniamtion.setInterpolator(new AccelerateInterpolator());
		alphaAniamtion.setDuration(800);

		chapter_reply_nofity.startAnimation(alphaAniamtion);

	}

	/**
	 * 通过gestureInfo调整
	 * 
	 * @param gestureInfo
	 */
	public void changeReadViewPosition(GestureDirection.GestureInfo gestureInfo) {
		// Pulls the reading view up by 0.6 of the downward drag offset; upward drags count as 0.
		// The status label is centred in the gap this opens at the bottom. Example: offsetY 250
		// gives tMargin 150, the label's top is screenHeight - 150 + (150 - 80) / 2, and 150 is at
		// least 120, so the text becomes "release to load".
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readView.getLayoutParams();
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) openStatusView.getLayoutParams();

		int tMargin = 0;
		if (gestureInfo.offsetY >= 0) {
			tMargin = (int) (gestureInfo.offsetY * ratio);
		}

		params.setMargins(0, -tMargin, 0, +tMargin);

		params2.setMargins(0, screenHeight - tMargin + (tMargin - openStatusHeight)
				/ 2, 0, 0);

		readView.setLayoutParams(params);
		openStatusView.setLayoutParams(params2);

		if (tMargin < noticeOpenHeight) {
			setStatusText(REPLY_STATUS_CLOSE);
		} else {
			setStatusText(REPLY_STATUS_OPEN);
		}

	}

	public void openComment() {
		// Slides the reading view fully up by screenHeight in 200 ms and centres the status label.
		// Replies are loaded only when the animation ends, and the window leaves full screen at
		// that point so the comment panel has the status bar.
		chapterEndRecommendLayOut.setVisibility(View.INVISIBLE);
		hideReadBottomInfo();
		comments.setVisibility(View.VISIBLE);

		AnimatorSet set = new AnimatorSet();
		ObjectAnimator anim = ObjectAnimator.ofInt(readViewWrap, "marginTop",
				-screenHeight);
		ObjectAnimator anim1 = ObjectAnimator.ofInt(readViewWrap,
				"marginBottom", +screenHeight);

		ObjectAnimator anim2 = ObjectAnimator.ofInt(openStatusViewWrap,
				"marginTop", (screenHeight - openStatusHeight) / 2);

		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				setStatusText(REPLY_STATUS_LOADING);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 打开评论时，加载评论内容
				if (chapterReplyCtrl != null) {
					chapterReplyCtrl.loadReplyList(currChapterId);
				}
				exitFullScreen();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		set.setInterpolator(new AccelerateInterpolator());
		set.playTogether(anim, anim1, anim2);
		set.setDuration(200);
		set.start();
	}
	


	public void closeComment() {
		chapterEndRecommendLayOut.setVisibility(View.INVISIBLE);
		ObjectAnimator anim2 = ObjectAnimator.ofInt(readViewWrap, "marginTop",
				0);
		ObjectAnimator anim3 = ObjectAnimator.ofInt(readViewWrap,
				"marginBottom", 0);

		// Any reply loading is stopped and the keyboard hidden before the view slides back; full
		// screen is restored at once. The reply list is closed only after the 400 ms animation
		// ends.
		chapterReplyCtrl.cancel();
		chapterReplyCtrl.hideIMM();
		enterFullScreen();

		AnimatorSet set2 = new AnimatorSet();
		set2.playTogether(anim2, anim3);
		set2.setInterpolator(new AccelerateInterpolator());
		set2.setDuration(400);

		set2.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				chapterReplyCtrl.closeReplyList();
				openStatusView.setVisibility(View.VISIBLE);
				showReadBottomInfo();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		set2.start();
	}
	

	/**
	 * 退出全屏
	 */
	public void exitFullScreen() {
		// Clearing both flags lets the window lay out under the status bar again.
		getWin().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWin().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 进入全屏
	 */
	public void enterFullScreen() {
		getWin().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWin().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private Window win;

	public Window getWin() {
		// The activity's window is looked up once and reused afterwards.
		if (win == null) {
			win = getActivity().getWindow();
		}
		return win;
	}

	/** 设置状态文字 */
	public void setStatusText(int type) {

		String msg = "";
		// The label is made visible for every state except COMPLETE, even when the state has not
		// changed.
		if (type != REPLY_STATUS_COMPLETE && !openStatusView.isShown()) {
			openStatusView.setVisibility(View.VISIBLE);
		}
		// 类型变化时才更新文字
		if (lastStatusType != type) {
			// The text is set only when the state changes. COMPLETE also hides the label; it is
			// not shown again until a later call with another state.
			switch (type) {
			case REPLY_STATUS_CLOSE:
				msg = "上拉打开评论";
				break;
			case REPLY_STATUS_ERROR:
				msg = "加载评论失败";
				break;
			case REPLY_STATUS_OPEN:
				msg = "松开加载评论";
				break;
			case REPLY_STATUS_COMPLETE:
				msg = "加载完成";
				openStatusView.setVisibility(View.GONE);
				break;
			case REPLY_STATUS_LOADING:
				msg = "正在加载评论";
				break;
			}
			lastStatusType = type;
			openStatusView.setText(msg);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Replies that arrive after destruction or detachment return false without going to the
		// base class. chapterReplyCtrl gets each reply first, and true from it ends handling.
		// Otherwise the reply is routed by id, then also passed to the base handler.
		if (!onDestory && isAdded()) {
			String str = (String) msg.obj;
			JSONObject jsonObject = JsonUtil.getJSONObject(str);
			if (chapterReplyCtrl.getData(msg.what, jsonObject)) {
				return true;
			}
			switch (msg.what) {

			case WHAT_CHAPTER_END_RECOMMEDN_SYNC:// 章节结束的推荐列表
				boolean result = JsonUtil.getBoolean(jsonObject, "result");
				if (result) {
					// Only successful replies are cached; createEndRecommendPage reads this cache
					// back through getChapterEndRecommandLocalData.
					StringHelper.saveCacheString(str, chapterEndRecommandUrl);
				}

				break;
			case WHAT_BOOK_FOLLOW:
				handleBookFollowResult(jsonObject);
				break;
			case WHAT_BOOK_DEL_FOLLOW:
				handleBookDelFollowResult(jsonObject);
				break;
			case WHAT_BOOK_AUTO_BUY_CHANGE:
				handleBookAutoBuyChangeResult(jsonObject);
				break;
			case WHAT_BOOK_AUTO_BUY_STATUS:
				// 同步自动订阅状态
				handleBookAutoBuyStatusResult(jsonObject);
				break;
			}
		} else {
			return false;
		}

		return super.handleMessage(msg);
	}

	/**
	 * 处理修改自动订阅结果
	 * 
	 * @param json
	 */
	private void handleBookAutoBuyChangeResult(JSONObject json) {
		// The progress dialog belongs to clickAutoBuy. The reply replaces autoBuyJson, so the next
		// toggle starts from the state the server returned.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		autoBuyJson = json;
		LogUtil.logd(TAG, "切换自动订阅状态,结果是：" + json);
		boolean result = JsonUtil.getBoolean(json, "result");
		if (result) {
			boolean auto = JsonUtil.getBoolean(json, "auto");
			ReadTopView toolbarView = readView
					.getPopActionBarView();
			toolbarView.setAutoBuy(auto);
			if (auto) {
				showToast("自动订阅设置成功");
			} else {
				showToast("取消自动订阅成功");
			}

		} else {
			if (isAdded()) {
				Toast.makeText(
						getActivity(),
						getString(
								R.string.autor_setting_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void handleBookAutoBuyStatusResult(JSONObject json) {
		LogUtil.logd(TAG, "同步自动订阅状态，结果是：" + json);
		// Unlike the change handler, a failed status reply is stored but shows nothing.
		autoBuyJson = json;
		boolean result = JsonUtil.getBoolean(json, "result");
		if (result) {
			boolean auto = JsonUtil.getBoolean(json, "auto");
			ReadTopView toolbarView = readView
					.getPopActionBarView();
			toolbarView.setAutoBuy(auto);

		}
	}

	/**
	 * 处理收藏的结果
	 * 
	 * @param json
	 */
	private void handleBookFollowResult(JSONObject json) {
		// On success the returned book is stored with the current time as its shelf position. A
		// "local_notify" broadcast carrying SHELF_SHOW_ADD and the book id then tells other
		// screens to add it. If the server sent a failure message it is shown, else a default
		// text.
		if (pd != null) {
			pd.dismiss();
		}
		boolean result = JsonUtil.getBoolean(json, "result");
		if (result) {
			JSONObject bJson = JsonUtil.getJSONObject(json, "data");
			Book book = BookService.getBook(bJson);
			if (book != null) {
				book.setPositionInShelf(Calendar.getInstance().getTimeInMillis());
				BookService.addOrUpdateBook(book);
				Intent intent = new Intent("local_notify");
				intent.putExtra("bookId", book.getBookId());
				intent.putExtra("type",
						EnumLocalTType.SHELF_SHOW_ADD.getValue());
				getActivity().sendBroadcast(intent);
				showToast("收藏成功");
				ReadTopView toolbarView = readView
						.getPopActionBarView();
				if (toolbarView != null) {
					toolbarView.setBookFollowed();
				}
			} else {
				showToast("收藏失败");
			}
		} else {
			String msg = JsonUtil.getString(json, "message");
			if (StringUtil.strIsNull(msg)) {
				msg = "收藏失败";
			}
			showToast(msg);
		}
	}

	/**
	 * 处理取消收藏的结果
	 * 
	 * @param json
	 */
	private void handleBookDelFollowResult(JSONObject json) {
		// On success the book is removed from the local store and other screens are told to reload
		// the shelf from the database; the broadcast is sent only while the fragment is attached.
		if (pd != null) {
			pd.dismiss();
		}
		boolean result = JsonUtil.getBoolean(json, "result");
		if (result) {
			ReadTopView toolbarView = readView
					.getPopActionBarView();
			if (toolbarView != null) {
				toolbarView.setBookUnFollowed();
			}
			BookService.delBook(bookId);
			Intent intent1 = new Intent("local_notify");
			intent1.putExtra("type",
					EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
			if (isAdded()) {
				getActivity().sendBroadcast(intent1);
			}
			showToast("已取消收藏");
		} else {
			String msg = JsonUtil.getString(json, "message");
			if (StringUtil.strIsNull(msg)) {
				msg = "取消收藏失败";
			}
			showToast(msg);
		}
	}

	@Override
	public void clickChapterList() {
		// The font window is closed first so the drawer opens over the plain reading view.
		readView.getPopFontWindow().dismiss();
		drawerLayout.openDrawer(Gravity.LEFT);
	}

	@Override
	public void clickFont() {
		LogUtil.logd(TAG, "--->clickFont");
		middleSingleTap();
		// 字体选择
		FontPopupWindow popFontWindow = readView.getPopFontWindow();
		popFontWindow.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void clickDetail() {
		openBook(bookId);
	}

	@Override
	public void changeDayModel() {
		// Toggles between day and night. Day restores the saved theme and its font colour; night
		// uses the night font colour and drawer theme. The clock, battery, chapter list and
		// reading view are recoloured, the mode is saved, and the pages are laid out again.
		int oldReadMode = ConfigService.getIntValue("config_read_model");
		int readMode = (oldReadMode == DAY_MODEL_DAY) ? DAY_MODEL_NIGHT : DAY_MODEL_DAY;
		if (readMode == DAY_MODEL_DAY) {
			theme = ReadFontView.EnumReadTheme.getEnum(ConfigService
					.getIntValue("config_read_theme"));
			if (isAdded()) {
				fontColor = getResources().getColor(theme.getFontColor());
			}
			ConfigService.saveValue("config_read_theme", theme.getId());
			if (isAdded()) {
				drawerContainer.setBackgroundColor(getResources().getColor(
						theme.getFontBgColor()));
				textView_name.setTextColor(getResources().getColor(
						(theme.getFontColor())));
			}

			epListAdapter.setTheme(theme);
		} else {
			if (isAdded()) {
				fontColor = getResources().getColor(R.color.read_font_night_color);
			}
			if (isAdded()) {
				drawerContainer.setBackgroundColor(getResources().getColor(
						ReadFontView.EnumReadTheme.THEME_NIGHT.getFontBgColor()));
				textView_name.setTextColor(getResources().getColor(
						ReadFontView.EnumReadTheme.THEME_NIGHT.getFontColor()));
			}
			epListAdapter.setTheme(ReadFontView.EnumReadTheme.THEME_NIGHT);
		}

		batteryView.setColor(fontColor);
		timeTextView.setTextColor(fontColor);

		epListAdapter.notifyDataSetChanged();

		readView.changeReadMode(readMode);
		readView.setReadTheme(theme, readMode == DAY_MODEL_NIGHT);
		ConfigService.saveValue("config_read_model", readMode);
		setDayModelStatus();
		dealContent(false);
	}

	/**
	 * 载入阅读结束页推荐列表,
	 */
	public void loadChapterEndRecommandData() {

		// Skipped when the site has no recommendation URL; the reply arrives as
		// WHAT_CHAPTER_END_RECOMMEDN_SYNC.
		if (StringUtil.strNotNull(chapterEndRecommandUrl)) {
			syncThread = new StringSyncThread(handler,
					chapterEndRecommandUrl, WHAT_CHAPTER_END_RECOMMEDN_SYNC,
					ReadFragment.useCache);
			syncThread.execute();
		}

	}

	private ShareBookDialog getShareBookDialog() {
		// Created on first use and reused; stays null while the fragment is detached.
		if (shareBookDialog == null && isAdded()) {
			shareBookDialog = new ShareBookDialog(getActivity(),
					R.style.setting_dialog);
		}
		return shareBookDialog;
	}

	/**
	 * 分享
	 */
	public void showShareBookDialog() {

		if (currentBook != null && isAdded()) {
			LogUtil.logd(TAG, "showShareBookDialog");
			ShareBookDialog shareDialog = getShareBookDialog();
			if (shareDialog != null) {
				shareDialog.setListener(new ShareBookListener(getActivity(),
						currentBook));
				shareDialog.show();
			}
		}
	}

	@Override
	public void openBook(int bookId) {
		if (ReaderApplication.getInstance().isNetworkConnected()) {
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
			}
			// Each request gets a new version number carried in arg2. A reply is acted on only if
			// its version is at least the newest one, so the detail page opens only for the last
			// requested book.
			openBookVersion++;
			bookThread = new StringSyncThread(new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (!onDestory && msg.arg2 >= openBookVersion) {
						if (loadingView != null) {
							loadingView.setVisibility(View.INVISIBLE);
						}
						String str = (String) msg.obj;
						JSONObject json = JsonUtil.getJSONObject(str);
						boolean result = JsonUtil.getBoolean(json, "result");
						if (result) {
							int bookId = msg.arg1;
							LogUtil.logd("bookStr2", str);
							// A successful reply is cached under the book's URL before the detail
							// page opens, the same key onActivityCreated reads.
							StringHelper.saveCacheString(str,
									NetUtil.getBookRelUrl(bookId));// 缓存
							JSONObject bjson = JsonUtil.getJSONObject(json,
									"book");
							Book book = BookService.getBook(bjson);
							open(book);
						} else {
							if (isAdded()) {
								Toast.makeText(getActivity(),
										R.string.network_fail,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					return false;
				}
			}), NetUtil.getBookRelUrl(bookId), WHAT_BOOK_PRE_LOAD, bookId,
					openBookVersion, false);
			bookThread.execute();
		} else {
			if (isAdded()) {
				Toast.makeText(getActivity(), R.string.network_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 打开书籍详情页面
	 * 
	 * @param book
	 */
	public void open(Book book) {
		if (isAdded() && book != null) {
			Intent intent = new Intent(getActivity(), BookDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("book", book);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void clickAutoBuy() {
		// A null autoBuyJson means the state never loaded. Otherwise the opposite of the stored
		// "auto" value is posted. Example: auto true sends "?auto=false" with the "canceling"
		// progress text. A stored failure only shows its message.
		if (autoBuyJson == null) {
			if (isAdded()) {
				Toast.makeText(
						getActivity(),
						getString(
								R.string.load_autosubscribe_fail),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			boolean result = JsonUtil.getBoolean(autoBuyJson, "result");
			if (result) {
				boolean auto = JsonUtil.getBoolean(autoBuyJson, "auto");
				String msg;
				if (auto) {
					msg = getString(R.string.autosubscribe_canceling);
				} else {
					msg = getString(R.string.autosubscribe_oking);
				}

				pd = ProgressDialog.show(getActivity(),
						getString(R.string.dialog_title), msg, true, true);
				String url = "/book/" + bookId + "/autoSubscribe?auto="
						+ !auto;
				autoSyncThread = new StringSyncThread(handler, url,
						WHAT_BOOK_AUTO_BUY_CHANGE);
				autoSyncThread.execute(EnumMethodType.POST);
			} else {
				String msg = JsonUtil.getString(autoBuyJson, "message");
				if (StringUtil.strIsNull(msg)) {
					msg = "自动订阅设置失败";
				}
				if (isAdded()) {
					showToast(msg);
				}
			}

		}
	}

	@Override
	public void clickFontAdd() {
		changeFontSize(true);
	}

	@Override
	public void clickFontSub() {
		changeFontSize(false);
	}

	@Override
	public void changeLight(int light) {
		super.changeLight(light);
		// Setting brightness by hand turns off system-following, both in the saved setting and on
		// the switch.
		boolean followSystem = ConfigService.getBooleanValue(
				"config_read_follow_system_light", true);
		if (followSystem) {
			ConfigService.saveValue("config_read_follow_system_light", false);
			readView.setSystem(false);
		}
	}

	@Override
	public void clickSystem(boolean isSystem) {
		// Following the system passes -1.0f. Otherwise the saved brightness, or DEF_LIGHT if none
		// is saved, is applied to the window and the slider.
		if (isSystem) {
			ScreenBrightnessManager.setBrightness(getActivity(), -1.0f, false);
		} else {
			int light = ConfigService.getIntValue(
					"config_read_brightness", DEF_LIGHT);
			ScreenBrightnessManager.setBrightness(getActivity(), light, false);
			readView.setBrightness(light);
		}
		ConfigService.saveValue("config_read_follow_system_light", isSystem);
	}

	@Override
	public void switchTheme(ReadFontView.EnumReadTheme theme) {
		LogUtil.logd(TAG, "切换至主题" + theme);
		// Choosing a theme always switches back to day mode and saves both values before
		// recolouring the views and laying out the pages again.
		ConfigService.saveValue("config_read_theme", theme.getId());
		ConfigService.saveValue("config_read_model", DAY_MODEL_DAY);
		if (isAdded()) {
			fontColor = getResources().getColor(theme.getFontColor());
		}
		readView.changeReadMode(DAY_MODEL_DAY);
		this.theme = theme;
		readView.setReadTheme(theme);
		timeTextView.setTextColor(fontColor);
		batteryView.setColor(fontColor);
		epListAdapter.setTheme(theme);
		epListAdapter.notifyDataSetChanged();
		if (isAdded()) {
			drawerContainer.setBackgroundColor(getResources().getColor(
					theme.getFontBgColor()));
			textView_name.setTextColor(getResources().getColor(
					(theme.getFontColor())));
		}
		setDayModelStatus();
		dealContent(false);
	}

	@Override
	public void switchSpacing(ReadFontView.EnumReadVerticalSpacing spacing) {
		LogUtil.logd(TAG, "切换至间距" + spacing);
		ConfigService.saveValue("config_read_vertical_spacing",
				spacing.getId());
		// Line spacing changes how much text fits on a page, so the chapter is laid out again.
		vSpacing = spacing;
		readView.setReadVerticalSpacing(spacing);
		dealContent(false);
		System.out.println("--->height = " + height);
	}

	@Override
	public void switchScreenTimeOut(ReadFontView.EnumReadScreenTimeOut timeOut) {
		LogUtil.logd(TAG, "切换至时间" + timeOut);
		// Only TIMEOUT3 keeps the screen on; every other choice clears the flag and leaves the
		// timeout to the system.
		switch (timeOut) {
		case TIMEOUT0:
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case TIMEOUT1:
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case TIMEOUT2:
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case TIMEOUT3:
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;

		default:
			break;
		}
		ConfigService.saveValue("config_read_TIMEOUT", timeOut.getId());
		readView.setScrrenTimeOut(timeOut);
	}

	@Override
	public void switchEffect(ReadFontView.EnumReadEffect enumType) {
		LogUtil.logd(TAG, "切换至效果" + enumType);
		// Stored in effect, which isSlideNextView, showCurAnimation and showNextAnimation read for
		// each page turn.
		effect = enumType;
		ConfigService.saveValue("config_read_EFFECT", enumType.getId());
		readView.setEffect(enumType);
	}

	@Override
	public void clickBack() {
		readView.dismiss();
		if (shareBookDialog != null) {
			shareBookDialog.dismiss();
		}
		// After two or more distinct chapters have been read in a book that is not on the shelf,
		// back offers the follow dialog instead of leaving.
		if (chapterIds != null && chapterIds.size() >= 2
				&& !hasFollowedCurrentBook(bookId)) {
			ReadActivity activity = (ReadActivity) getActivity();
			activity.followBookDialog();
		} else {
			activity.finish();
		}

	}

	@Override
	public void clickFollow() {
		// A book found in the local store is unfollowed; one not found is followed.
		Book book = BookService.getBook(bookId);
		if (book == null) {
			follow();
		} else {
			delFollow();
		}
	}

	/**
	 * 收藏
	 */
	private void follow() {
		pd = ProgressDialog.show(getActivity(),
				getString(R.string.dialog_title),
				getString(R.string.follow_waiting), true, true);
		// The progress dialog stays up until handleBookFollowResult dismisses it.
		followSyncThread = new StringSyncThread(handler, "/book/follow/"
				+ bookId + "?add=true", WHAT_BOOK_FOLLOW);
		followSyncThread.execute();
	}

	/**
	 * 取消收藏
	 */
	private void delFollow() {
		pd = ProgressDialog.show(getActivity(),
				getString(R.string.dialog_title),
				getString(R.string.del_follow_waiting), true, true);
		followSyncThread = new StringSyncThread(handler, "/book/follow/"
				+ bookId + "?add=false", WHAT_BOOK_DEL_FOLLOW);
		followSyncThread.execute();
	}

	@Override
	void onLoadDanmakuCompleted(JSONArray jsonArray) {

	}

	@Override
	void onLoadDanmakuEndCompleted(JSONArray jsonArray) {

	}

	@Override
	void onLoadDanmakuCountCompleted(JSONArray jsonArray) {
		// Each entry adds one count record to countInfoList, which is never cleared here. The
		// pages are then laid out again.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = JsonUtil.getJSONObject(jsonArray, i);
			DanmakuCountInfo countInfo = new DanmakuCountInfo();
			countInfo.count = JsonUtil.getInt(obj, "count");
			countInfo.hostId = JsonUtil.getInt(obj, "hostId");
			countInfo.pmd5 = JsonUtil.getString(obj, "pmd5");
			countInfoList.add(countInfo);
		}
		System.out.println("---->countInfoList 大小="+countInfoList.size());
		dealContent(false);
	}

	@Override
	void onSendDanmakuCompleted(JSONObject jsonObject) {
		System.out.println("--->发送章节弹幕返回="+jsonObject);
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	void onLoadChapterListCompleted(String str) {
		System.out.println("--->章节目录下载完毕");
		JSONObject bookJson = JsonUtil.getJSONObject(str);
		boolean result = JsonUtil.getBoolean(bookJson, "result");
		// The chapter list arrives as encoded content inside "list". It is parsed, written to
		// bytes and parsed again for the adapter, and reversed only if the user chose reverse
		// order. The stored bytes are taken before reversing, so they keep the server's order.
		if (result) {
			JSONObject bContentJson = JsonUtil.getJSONObject(bookJson, "list");
			String bContent = JsonUtil.getString(bContentJson, "content");
			ChapterProto chapterProto = BookContentService
					.parseContent(bContent);
			if(chapterProto!=null){
				byte[] chapterByte = chapterProto.toByteArray();
				if (chapterByte != null && epListAdapter != null) {
					chapterProto = ChapterProto.parseFrom(chapterByte);
					if (chapterProto != null) {
						if (isChapterReversed) {
							reverseChapterList(chapterProto);
						}
						epListAdapter.setChapterProto(chapterProto);
						epListAdapter.notifyDataSetChanged();
						dealChapterListPosition(!isChapterReversed);
					}
				}
				// With a known book the bytes go to BookContentService, which onCreateView reads
				// at the next start; otherwise the raw reply is cached under the chapter-list
				// path.
				if (currentBook != null) {
					BookContent bookContent = new BookContent();
					bookContent.setBookId(bookId);
					bookContent.setContent(chapterByte);
					BookContentService.setBookContent(bookContent);
				} else {
					StringHelper.saveCacheString(str,
							"/book/" + bookId + "/chapter");
				}
			}else{
				showChapterListErrorView();
			}
			
		}else{
			showChapterListErrorView();
		}
		
	}

	
	@Override
	void onDealError(JSONObject json) {
		dealChapterListPosition(true);
	}

	private void saveReadPositionToReadView() {
		// A read position of 0 is taken as unset and replaced by the current position. The value
		// is put in the activity's intent as "position".
		int readPosition = readView.getReadPosition();
		if (readPosition == 0) {
			readPosition = getCurrentPosition();
			readView.setReadPosition(readPosition);
		}
		getActivity().getIntent().putExtra("position", readPosition);
		System.out.println("--->保存 position=" + readPosition);
	}

	public void showNext() {
		if (readView.isShowing()) {
			readView.dismiss();
		} else {
			// When the menu is showing, a tap only closes it; no page turns.
			readView.showPage(true, showCurAnimation(), showNextAnimation());
		}
	}

	public void showPrev() {
		if (readView.isShowing()) {
			readView.dismiss();
		} else {
			readView.showPage(false, showCurAnimation(), showNextAnimation());
		}
	}

	@Override
	public boolean hasNext(int index) {
		// Index at or past the last page means the next turn enters the next chapter. Entry is
		// refused when that chapter is not cached and either its download failed or there is no
		// network; offline, a toast appears once. Each allowed turn records the current chapter in
		// chapterIds.
		if (index >= pageList.size() - 1) {
			isJumpIntoNextChapter = true;
		} else {
			isJumpIntoNextChapter = false;
		}
		if (!isCacheChecked && isJumpIntoNextChapter) {
			ChapterResult cResult = ChapterService.getChapterContent(bookId,
					nextChapterId);
			String nextContent = cResult.getData();
			if (StringUtil.strIsNull(nextContent)) {
				isNoNextCache = true;
			} else {
				isNoNextCache = false;
			}
			isCacheChecked = true;
		}
		if(hasNetWorkError && isJumpIntoNextChapter && isNoNextCache){
			return false;
		}
		if(!isNetworkConnected() && isJumpIntoNextChapter && isNoNextCache){
			if(!isFirstEnd){
				isFirstEnd = true;
				readView.makeText("请检查网络连接");
			}
			return false;
		}
		isFirstEnd = false;
		if (currChapterId > 0) {
			chapterIds.add(currChapterId);
		}
		return true;
	}

	@Override
	public boolean hasPrev(int index) {
		// Index 0 or below means the turn enters the previous chapter. On the first page of the
		// first chapter a toast appears once. An uncached previous chapter is refused after a
		// failed download or when offline.
		if (index <= 0) {
			isJumpIntoPreChapter = true;
		} else {
			isJumpIntoPreChapter = false;
		}
		if (!isCacheChecked && isJumpIntoPreChapter) {
			ChapterResult cResult = ChapterService.getChapterContent(bookId,
					preChapterId);
			String preContent = cResult.getData();
			if (StringUtil.strIsNull(preContent)) {
				isNoPreCache = true;
			} else {
				isNoPreCache = false;
			}
			isCacheChecked = true;
		}
		if (index <= 0 && currChapterId == firstChapterID) {
			if(!isFirstEnd){
				isFirstEnd = true;
				System.out.println("--->检测到第一页：index="+index+",currChapterId="+currChapterId+",firstChapterID="+firstChapterID);
				readView.makeText(getString(
						R.string.first_page_yet));
			}
			return false;
		} else if (isJumpIntoPreChapter && isNoPreCache) {
			if (hasNetWorkError) {// 如果上一章内容下载失败，则不能进去上一张
				return false;
			} else {
				if (!isNetworkConnected()) {
					if(!isFirstEnd){
						isFirstEnd = true;
						readView.makeText("请检查网络连接");
					}
					return false;
				}
			}
		}
		isFirstEnd = false;
		if (currChapterId > 0) {
			chapterIds.add(currChapterId);
		}
		return true;
	}

	@Override
	public void drawOnView(View view, int pageIndex) {
		PageWorker worker;
		String chapterCont;
		Bitmap commentBitmap = getEndAdBitmap();
		String cname ;
		// A negative index draws the previous chapter's last page on the spare worker. Example: 12
		// pages laid out gives page index 11. A neighbour id equal to the current one is cleared,
		// though this draw still uses it. Whether text came back decides the cache flag.
		if (pageIndex < 0) {
			System.out.println("--->drawOnView中检测到翻上一章");
			isJumpIntoPreChapter = true;
			worker = getUnuseWorker();
			int chapterId = preChapterId;
			if (chapterId == currChapterId) {
				preChapterId = 0;
			}
			ChapterResult cResult = ChapterService.getChapterContent(bookId,
					chapterId);
			chapterCont = cResult.getData();
			String chapterAdditional = ChapterService
					.getChapterAdditionalContent(bookId, chapterId);
			cname = ChapterService.getChapterNameContent(bookId, chapterId);
			if (chapterCont != null) {
				isNoPreCache = false;
			} else {
				isNoPreCache = true;
			}
			
			tempPageList = PageManager.newDealContent(worker, cname, chapterCont, chapterAdditional, width, height, vSpacing, fontSize, commentBitmap, fontColor);
			
			if (tempPageList.size() > 0) {
				pageIndex = tempPageList.size() - 1;
			}
		} else if (pageIndex < pageList.size()) {
			// 翻到本页，没有临页切章
			isJumpIntoNextChapter = false;
			isJumpIntoPreChapter = false;
			hasNetWorkError = false;
			tempPageList = pageList;
			worker = getCurrWorker();
			cname = ChapterService.getChapterNameContent(bookId, currChapterId);
		} else {
			System.out.println("--->drawOnView中检测到翻下一章");
			// An index past the end draws page 0 of the next chapter on the spare worker; the new
			// pages stay in tempPageList until pageShownAtIndex adopts them.
			isJumpIntoNextChapter = true;
			pageIndex = 0;
			worker = getUnuseWorker();
			int chapterId = nextChapterId;
			if (chapterId == currChapterId) {
				nextChapterId = 0;
			}
			System.out.println("--->drawOnView中未改变id前 preChapterId="+preChapterId+",currChapterId="+currChapterId+",nextChapterId="+nextChapterId);
			ChapterResult cResult = ChapterService.getChapterContent(bookId,
					chapterId);
			chapterCont = cResult.getData();
			if (chapterCont != null) {
				isNoNextCache = false;
			} else {
				isNoNextCache = true;
			}
			String chapterAdditional = ChapterService
					.getChapterAdditionalContent(bookId, chapterId);
			cname = ChapterService.getChapterNameContent(bookId, chapterId);
			
			tempPageList = PageManager.newDealContent(worker, cname, chapterCont, chapterAdditional, width, height, vSpacing, fontSize, commentBitmap, fontColor);
			
		}
		drawView(worker, view, tempPageList, pageIndex, cname);
	}

	private void drawView(PageWorker worker, View view, List<Page> pList,
			int pageIndex, String title) {
		Log.v("drawView", "drawView");
		ReadPageView wrapper = (ReadPageView) view;
		// An empty list or an index past its end shows the loading state without the
		// current-chapter flag. The title is hidden on a chapter's first page. The counter is
		// 1-based: index 2 of 10 pages shows "3/10".
		if (pList == null || pList.size() == 0 || pList.size() <= pageIndex) {
			showLoading(wrapper, false);
		} else {

			readView.hideLogoText(false);
			readView.hideErrorView(false);

			Page page = pList.get(pageIndex);
			String name = pageIndex == 0 ? "" : title;
			wrapper.getNameText().setText(name);
			String numTxt = (pageIndex + 1) + "/" + pList.size();
			wrapper.getNumText().setText(numTxt);
			wrapper.setTag(pageIndex);
			wrapper.getPageView().setPageContent(worker, page);
			wrapper.getPageView().invalidate();
		}
	}

	protected void showLoading(ReadPageView wrapper, boolean currentChapter) {
		// Clears the page and its title and counter and resets the tag to 0; the flag is passed on
		// to the reading view's logo and error display.
		readView.showLogoText(currentChapter);
		readView.hideErrorView(currentChapter);
		wrapper.getNameText().setText("");
		wrapper.getNumText().setText("");
		wrapper.getPageView().setPageContent(null, null);
		wrapper.setTag(0);
		wrapper.getPageView().invalidate();
	}

	@Override
	public void pageShownAtIndex(int pageIndex) {
		System.out.println("---->执行pageShownAtIndex "
				+ pageIndex + ",preChapterId = "+preChapterId+",currChapterId = " +
				currChapterId+",nextChapterId = "+nextChapterId);
		// Called after a turn; an index outside pageList means the page shown belongs to a
		// neighbour chapter.
		isCacheChecked = false;
		// The ids move forward only if the next chapter was cached. The pages drawn in drawOnView
		// become the current pages either way. An empty result starts buyChapter; otherwise the
		// chapter after it is fetched in the background and danmaku counts are requested.
		if (pageIndex >= pageList.size()) { // 往下翻页
			downloadNextOrPreFlag = DOWNLOAD_FLAG_NEXT;
			if (!isNoNextCache) {
				preChapterId = currChapterId;
				currChapterId = nextChapterId;
				nextChapterId = 0;
				System.out.println("---->pageShownAtIndex执行把 currChapterId 赋值给 preChapterId="+preChapterId+"，把 nextChapterId 赋值给 currChapterId="+currChapterId+"，nextChapterId=0");
					
			}
			pageList = tempPageList;
			changeCurrWorker();
			isLastPage = false;
			if (isNoPageList()) {
				buyChapter(false);
			} else {
				loadNextChapterBg();
				handler.sendEmptyMessage(WHAT_LOAD_BARRAGE_COUNT);
			}
			if (chapterReplyCtrl != null) {
				chapterReplyCtrl.clearReplyList();
			}
		} else if (pageIndex < 0) {// 翻上一页
			// Mirror of the forward case. isLastChapter also blocks the id shift and forces
			// buyChapter, and there is no background fetch before the first chapter.
			downloadNextOrPreFlag = DOWNLOAD_FLAG_PRE;
			if (!isNoPreCache && !isLastChapter) {
				nextChapterId = currChapterId;
				currChapterId = preChapterId;
				preChapterId = 0; 
				System.out.println("---->pageShownAtIndex执行把 currChapterId赋值给nextChapterId="+nextChapterId+"，把 preChapterId赋值给currChapterId="+currChapterId+"，设置preChapterId=0");
			}
		
			pageList = tempPageList;
			changeCurrWorker();
			isLastPage = true;
			if (isNoPageList() || isLastChapter) {
				buyChapter(false);
			} else {
				if (currChapterId != firstChapterID) {
					loadPreChapterBg();
				}
				handler.sendEmptyMessage(WHAT_LOAD_BARRAGE_COUNT);
			}
			if (chapterReplyCtrl != null) {
				chapterReplyCtrl.clearReplyList();
			}
		}
		
		// 更新书签
		if (pageList != null && pageList.size() > 0 && !isLastChapter) {
			updateBookMark();
		}
		isLastChapter = false;
		dealChapterListPosition(true);
	}

	private void dealChapterListPosition(boolean autoShowSelectedChapter) {
		if(epListAdapter==null||expandableListView==null){
			return;
		}
		// With autoShowSelectedChapter, the volume holding the current chapter is expanded and
		// scrolled to, or volume 0 if none matches; a chapter picked from the drawer skips the
		// scroll. False always scrolls to volume 0. clickChapter is reset only when the list has
		// volumes.
		epListAdapter.setCurrChapterId(currChapterId);
		epListAdapter.notifyDataSetChanged();
		ChapterProto chapterProto = epListAdapter.getChapterProto();
		if(chapterProto != null&&chapterProto.getVolumeCount()!=0){
			if(autoShowSelectedChapter){
				if(!clickChapter){
					boolean find =false;
					volume : for(int i=0;i<chapterProto.getVolumeCount();i++){
						ChapterProto.Volume volume = chapterProto.getVolume(i);
						if(volume != null){
							for(int j=0;j<volume.getChapterCount();j++){
								ChapterProto.Chapter chapter = volume.getChapter(j);
								if(chapter!=null){
									if(chapter.getChapterId() == currChapterId){
										expandableListView.expandGroup(i);
										expandableListView.setSelectedChild(i, j, true);
										find = true;
										break volume;
									}
								}
							}
						}
					}
					if(!find){
						expandableListView.expandGroup(0);
						expandableListView.setSelectedGroup(0);
					}
				}
			}else{
				expandableListView.expandGroup(0);
				expandableListView.setSelectedGroup(0);
			}
			clickChapter = false;
		}
	}
	
	@Override
	public void middleTap() {
		middleSingleTap();
	}

	@Override
	public boolean isSlideNextView() { // 滑动去遮盖下一张
		// EFFECT0 slides pages and animates the incoming page. EFFECT3 is the only effect that
		// doesn't animate the current page.
		return effect == ReadFontView.EnumReadEffect.EFFECT0;
	}

	@Override
	public boolean showCurAnimation() { // 显示当前的动画
		return effect != ReadFontView.EnumReadEffect.EFFECT3;
	}

	@Override
	public boolean showNextAnimation() { // 显示下一张的动画
		return effect == ReadFontView.EnumReadEffect.EFFECT0;
	}

	@Override
	public void clickRetry() {
		if (isNetworkConnected()) {
			// The retry action depends on the last error type: download and check errors fetch
			// again, NO_LOGIN opens login, payment states start a fresh forced load, and
			// PAY_NO_MONEY opens the top-up screen.
			switch (errorCodeType) {
			case DOWNLOAD_CHAPTER_CONTENT_ERROR:
			case CHECK_CHAPTER_CONTENT_ERROR:
				buyChapter(false);
				break;
			case NO_LOGIN:
				Intent userLoginIntent = new Intent(getActivity(),
						UserLoginActivity.class);
				startActivityForResult(userLoginIntent, GO_TO_LOGIN);
				break;
			case NONE:
				buyChapter(false);
				break;
			case NO_OBJECT:
			case PAY_FAIL:
			case PAY_NEED:
				isFirstLoad = true;
				buyChapter(true);
				break;
			case PAY_NO_MONEY:
				Intent intent = new Intent(getActivity(), MoneyActivity.class);
				startActivityForResult(intent, GO_TO_PAY);
				break;
			}
		} else {
			readView.makeText(getString(
					R.string.network_fail));
		}
	}

	@Override
	public void clickRetry2() {
		// Forces a first-load style fetch of the current chapter with buyChapter's two-argument
		// form.
		isFirstLoad = true;
		buyChapter(true, true);
	}

	private void changeFontSize(boolean isAdd) {
		// Resizing needs laid-out pages and paging to be available; otherwise the tap does
		// nothing.
		if (isNoPageList()) {
			return;
		}
		if (!isPagingAvailable()) {
			return;
		}
		// Steps of 3. A step past either limit sets the limit and shows a message; the size is
		// saved and the page laid out again either way. Example: fontSize 40 with max 42 gives
		// 43, so fontSize becomes 42.
		int dfs = 3;
		int fSize;
		if (isAdd) {
			fSize = fontSize + dfs;
		} else {
			fSize = fontSize - dfs;
		}
		if (fSize > maxFontSize) {
			fontSize = maxFontSize;
			readView.makeText(getString(
					R.string.font_size_max_error));
		} else if (fSize < minFontSize) {
			fontSize = minFontSize;
			readView.makeText(getString(
					R.string.font_size_min_error));
		} else {
			fontSize = fSize;
		}
		ConfigService.saveValue("config_read_font_size", fontSize);
		dealContent(false);
	}

	public int getCurrentChapterId() {
		return currChapterId;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Handles touches on the chapter-end page and its list only.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 当屏幕检测到第一个触点按下之后就会触发到这个事件。
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:// 当屏幕上唯一的触点放开之后就会触发该事件。
			upX = event.getX();
			upY = event.getY();
			// Moves of 8 px or less count as taps and are left to the view under them. A rightward
			// swipe while the chapter-end page is showing leaves it. The swipe then goes through the
			// same previous-page path as paging back, drawing index -1 and reporting it shown.
			int dis = (int) (downX - upX);
			if (Math.abs(dis) <= 8) {
				return false;
			}

			if (downX < upX) { // 向右滑动
				if (isChEndRecommedShow) {
					hideEndRecommendPageLayout();
					drawOnView(readView.getViewPager().getUnUseView(), -1);
					pageShownAtIndex(-1);
					return true;
				}
			}
			break;
		}
		// Every other touch on the chapter-end views is consumed, swipes included.
		return true;
	}

	private void popupInputMethodWindow() {
		// Posting with no delay lets the keyboard toggle run after the current message, and only
		// if the fragment is still attached.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				if (isAdded()) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		};
		handler.postDelayed(r, 0);

	}

	public void setBackgroundAlpha(float bgAlpha) {
		if (isAdded()) {
			// Dims what lies behind the window and sets the window's alpha, which runs from 0.0 to
			// 1.0.
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.alpha = bgAlpha; // 0.0--1.0
			getActivity().getWindow().setAttributes(lp);
		}

	}

	/**
	 * Exposes a view's top and bottom margins as marginTop and marginBottom properties so
	 * ObjectAnimator can animate them by name. The view's layout params must be RelativeLayout
	 * params, and each call reads them fresh.
	 */
	public class ViewWrap {
		private View view;
		private RelativeLayout.LayoutParams params;

		ViewWrap(View view) {
			this.view = view;
		}

		public void setMarginTop(int marginTop) {
			params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.setMargins(params.leftMargin, marginTop, params.rightMargin,
					params.bottomMargin);
			view.setLayoutParams(params);
		}

		public int getMarginTop() {
			params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			return params.topMargin;
		}

		public void setMarginBottom(int marginBottom) {
			params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.setMargins(params.leftMargin, params.topMargin,
					params.rightMargin, marginBottom);
			view.setLayoutParams(params);
		}

		public int getMarginBottom() {
			params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			return params.bottomMargin;
		}
	}

	@Override
	public Page getCurrentPage() {
		// Reads from tempPageList, the list drawOnView last built, and returns null when the
		// pager's index is past its end.
		int pagePosition = readView.getReadViewPager().getCurrentIndex();
		return (tempPageList == null || tempPageList.size() == 0 
				|| tempPageList.size() <= pagePosition) ? null : tempPageList.get(pagePosition);
	}

	
	private void showReadBottomInfo() {
		bottomInfoView.setVisibility(View.VISIBLE);
		
	}

	private void hideReadBottomInfo() {
		bottomInfoView.setVisibility(View.GONE);
	}

	private String getNowTime() {
		Date date = new Date();
		// Hours in 24-hour form with minutes, matching the once-a-minute time tick.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(date);
	}

	public void showDownLoadEndAdApkDailog() {
		
		// The name and URL come from the read-page-end ad. On confirm the URL is opened with
		// ACTION_VIEW.
		JSONObject adJsonObj = ADService.getReadPageEndAD();
		final String apkUrl = JsonUtil.getString(adJsonObj, "url");
		String apkName = JsonUtil.getString(adJsonObj, "name");
		
		if(isAdded()){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==DialogInterface.BUTTON_POSITIVE){
						Uri uri = Uri.parse(apkUrl); 
						Intent intent = new  Intent(Intent.ACTION_VIEW,uri); 
						startActivity(intent);
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.setTitle(R.string.dialog_title);
			builder.setMessage(String.format("确认下载%s吗？",apkName));
			builder.show();
		}
	}
	
	
	public boolean hasFollowedCurrentBook(int bookId) {
		// A book counts as followed exactly when the local store returns it.
		Book book = BookService.getBook(bookId);
		return book != null;
	}

	public void disableClick() {
		if (isAdded()) {
			// The window ignores all touches until enableClick clears the same flag.
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}

	}

	public void enableClick() {
		if (isAdded()) {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}

	}
}
