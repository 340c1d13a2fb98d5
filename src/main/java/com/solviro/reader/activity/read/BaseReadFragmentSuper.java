/*
 * Holds the parts shared by every page-turning mode of the reader. It reads the book and chapter
 * from the launching intent, restores the stored reading preferences (brightness, font size,
 * theme, line spacing, screen timeout, turning effect) into the ReadView, and computes the text
 * area and the global drawing offsets. onAttach must run before onCreateView, because initFontSize
 * needs the font bounds that onAttach reads. Missing preferences are saved with defaults on first
 * use. Screen size is cached both in fields and in ConfigService.
 */
package com.solviro.reader.activity.read;

import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solviro.reader.R;
import com.solviro.reader.activity.chapterlist.MyExpandableListAdapter;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.model.service.ReadService;
import com.solviro.reader.page.Page;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.StringUtil;
import com.solviro.widget.pager.ReadView;
import com.solviro.reader.widget.ChapterDrawerLayout;
import com.solviro.reader.widget.ReadFontView;
import com.solviro.reader.widget.ReadPageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * role 阅读 由于翻页模式是多种 所以只提取相同的部分 比如顶部布局 菜单布局
 * 
 * 
 */
public class BaseReadFragmentSuper extends BaseFragment {
	/**
	 * Set in onAttach, which casts the host, so the host activity must be a BaseFragmentActivity.
	 */
	protected BaseFragmentActivity activity;
	/**
	 * 标记是否在加载数据 在第一次进入的时候 是加载数据 之后为上下翻动的时候加载 也就代表不允许进行上下翻动 由于因为没加载玩数据.
	 */
	protected boolean loading;

	// 屏幕的宽和高
	protected int screenHeight = 0;
	protected int screenWidth = 0;
	/**
	 * 对内容进行排版在屏幕的大小
	 */
	protected int width, height;
	protected int bookId;// 当前查看的bookid
	protected Book currentBook = null;
	protected String bookName;// 书名
	protected int minFontSize, maxFontSize;// 字体大小 最小最大
	protected int bgColor, fontColor;// 字体颜色 背景颜色
	protected byte[] content;

	protected int currChapterId;// 当前正在读取的章节id
	protected int preChapterId;// 先一章
	protected int nextChapterId;// 后一章
	/**
	 * Two distinct negative markers for an absent previous chapter and an absent next chapter, so
	 * the two cases never compare equal.
	 */
	protected static final int NO_PRE_CHAPTER_ID = -2;
	protected static final int NO_NEXT_CHAPTER_ID = -3;
	/**
	 * Floor applied in setBrightness before the value is scaled to the window's 0 to 1 brightness.
	 */
	protected static final int MIN_LIGHT = 5;// 设置最小的亮度
	protected static final int DEF_LIGHT = 100;// 默认亮度
	/**
	 * The synchronized wrapper serializes single calls made from different threads. Iterating over
	 * the list still needs a lock on it.
	 */
	protected List<Page> pageList = Collections.synchronizedList(new ArrayList<Page>());
	protected ReadView readView;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private static final String TAG = "BaseReadFragmentSuper";
	protected double readViewRatio = 0.571;// readview的宽/高
	
	/**
	 * These are the values stored under "config_read_model". initThem treats 0 as unset and any
	 * value other than DAY_MODEL_DAY as night.
	 */
	protected static final int DAY_MODEL_DAY = 1;
	protected static final int DAY_MODEL_NIGHT = 2;

	/**
	 * 枚举 字效
	 */
	protected ReadFontView.EnumReadEffect effect;
	/**
	 * 枚举 颜色
	 */
	protected ReadFontView.EnumReadTheme theme;
	/**
	 * 枚举 屏幕超时
	 */
	protected ReadFontView.EnumReadScreenTimeOut timeOut;
	/**
	 * 枚举 行间距
	 */
	protected ReadFontView.EnumReadVerticalSpacing vSpacing;

	/**
	 * 字体大小
	 */
	protected int fontSize;

	protected ExpandableListView expandableListView;// 目录
	protected View chapterListErrorView;// 章节错误提示
	protected View loadingView_drawer;// 章节目录加载提示
	protected MyExpandableListAdapter epListAdapter;// 目录适配器
	protected View drawerContainer;// 目录容器
	protected TextView textView_drawer_bookName;
	protected ChapterDrawerLayout drawerLayout;
	
	protected boolean isChapterSelectedByDrawer = false;
	
	protected static final int WHAT_CHAPTER_CONTENT = 1;
	protected static final int WHAT_CHAPTER_CONTENT_PRE = 2;
	protected static final int WHAT_CHAPTER_CONTENT_MORE = 3;
	protected static final int WHAT_SYSTEM_TIME = 4;// 系统时间改变
	protected static final int WHAT_BARRAGE_ALL = 55;
	protected static final int WHAT_BARRAGE = 56;
	protected static final int WHAT_BARRAGE_COUNT = 57;
	protected static final int WHAT_BARRAGE_SEND_CHAPTER = 60;
	protected static final int WHAT_BARRAGE_CHAPTER_END = 61;
	protected static final int WHAT_LOAD_BARRAGE_COUNT = 70;
	/** 目录 **/
	protected static final int WHAT_CHAPTER_LIST = 80;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseFragmentActivity) activity;
		this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setHasOptionsMenu(true);
		
		/**第一次进入阅读统计**/
		String READ_SIGN_CONFIG = "config_sr";
		String READ_SIGN_SIGN_CONFIG = "config_ss";
		String READ_SIGN_READ_SIGN_CONFIG = "config_srs";
		// "config_sr" records that the "read" event was sent, so it fires only while that flag is
		// unset. If "config_ss" is already set at that moment, the "read_sign" event also fires
		// and "config_srs" records it.
		if(!ConfigService.getBooleanValue(READ_SIGN_CONFIG)){
			ConfigService.saveValue(READ_SIGN_CONFIG, true);
			StatService.onEvent(getActivity(), "read", "阅读", 1);
			if(ConfigService.getBooleanValue(READ_SIGN_SIGN_CONFIG)){
				ConfigService.saveValue(READ_SIGN_READ_SIGN_CONFIG, true);
				StatService.onEvent(getActivity(), "read_sign", "阅读注册", 1);
			}
		}
		
		// 根据密度来设置字体的最大大小 最小大小
		maxFontSize = getActivity().getResources().getDimensionPixelSize(
				R.dimen.read_max_font_szie);
		minFontSize = getActivity().getResources().getDimensionPixelSize(
				R.dimen.read_min_font_szie);

		// 接收传递过来的参数
		currChapterId = activity.getIntent().getIntExtra("chapterId", 0);
		// The Book object from the intent is kept as the last fallback for the book name in
		// onCreateView.
		currentBook = (Book) getActivity().getIntent().getSerializableExtra(
				"book");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_read, container, false);
		readView = (ReadView) view.findViewById(R.id.read_view);

		bookId = activity.getIntent().getIntExtra("bookId", 0);
		bookName = activity.getIntent().getStringExtra("bookName");
		// The name is taken from the intent extra first, then from the book stored under bookId,
		// then from the intent's Book. It stays empty if none of the three has a name.
		if (StringUtil.strIsNull(bookName)) {
			Book book = BookService.getBook(bookId);
			if (book != null) {
				bookName = book.getBookName();
			}
			if (StringUtil.strIsNull(bookName)&& currentBook != null) {
				bookName = currentBook.getBookName();
			}

		}

		drawerContainer = view.findViewById(R.id.layout_drawer_left);
		textView_drawer_bookName = (TextView) view
				.findViewById(R.id.textView_book_name);
		loadingView_drawer = view.findViewById(R.id.loading_view_drawer);
		
		// Each of these uses readView, so it must be found first. initFontSize also relies on the
		// font bounds set in onAttach.
		initSystemBrightness();
		initFontSize();
		initThem();
		initSpacing();
		initScreenTimeOut();
		initEffect();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 字效
	private void initEffect() {
		// A default of -1 marks an unset key. 0 is then stored and read back, so the enum is
		// always built from a stored value.
		int effectConfigId = ConfigService
				.getIntValue("config_read_EFFECT", -1);
		if (effectConfigId < 0) {
			// 设置默认值
			ConfigService.saveValue("config_read_EFFECT", 0);
		}

		effect = ReadFontView.EnumReadEffect.getEnum(ConfigService
				.getIntValue("config_read_EFFECT"));

		readView.setEffect(effect);
	}

	// 屏幕超时
	private void initScreenTimeOut() {
		// Same pattern as initEffect: an unset key is stored as 0 and read back.
		int timeOutConfigId = ConfigService.getIntValue(
				"config_read_TIMEOUT", -1);
		if (timeOutConfigId < 0) {
			// 设置默认值
			ConfigService.saveValue("config_read_TIMEOUT", 0);
		}

		timeOut = ReadFontView.EnumReadScreenTimeOut.getEnum(ConfigService
				.getIntValue("config_read_TIMEOUT"));

		readView.setScrrenTimeOut(timeOut);

		// Only TIMEOUT3 changes the window, adding the keep-screen-on flag, and only while the
		// fragment is attached. Other values add nothing here and do not clear the flag.
		switch (timeOut) {
		case TIMEOUT3:
			if (isAdded()) {
				System.out.println("--->设置屏幕常亮");
				getActivity().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			break;
		default:
			break;
		}
	}

	private void initSystemBrightness() {
		readView.setSystem(isSystemLight());
		// The stored brightness, or DEF_LIGHT when none is stored, is passed to the view even when
		// the system brightness is being followed.
		int brightness = ConfigService.getIntValue(
				"config_read_brightness", DEF_LIGHT);
		readView.setBrightness(brightness);
	}

	/**
	 * 读取配置中的字体大小 没有就取最大最小值的中间值并保存
	 */
	private void initFontSize() {
		fontSize = ConfigService.getIntValue("config_read_font_size");
		// A value of 0 counts as unset, and the midpoint is then stored. For example, bounds of 30
		// and 60 px give 45.
		if (fontSize == 0) {
			fontSize = (maxFontSize + minFontSize) / 2;
			ConfigService.saveValue("config_read_font_size", fontSize);
		}
	}

	/**
	 * 初始化的时候读取系统默认的 如果没有就进行读取配置文件的 如果没有就进行默认的 相关的背景颜色 和字体颜色
	 */
	private void initThem() {
		// A stored 0 means no mode has been chosen yet. Day mode and THEME1 are saved together so
		// that the theme read below exists.
		int readMode =  ConfigService.getIntValue("config_read_model");
		//未设置时初始化为白天模式
		if(readMode == 0){
			readMode = DAY_MODEL_DAY;
			ConfigService.saveValue("config_read_model", readMode);
			ConfigService.saveValue("config_read_theme", ReadFontView.EnumReadTheme.THEME1.getId());
		}
		
		// Reduces any stored value to day or night: 1 stays day, and any other value, such as 3,
		// becomes night.
		if(readMode == DAY_MODEL_DAY){
			readMode = DAY_MODEL_DAY;
		}else{
			readMode = DAY_MODEL_NIGHT;
		}
		theme = ReadFontView.EnumReadTheme.getEnum(ConfigService
				.getIntValue("config_read_theme"));
		
		// Day mode takes its colors from the stored theme and writes the theme id back. Night mode
		// uses fixed night colors but still passes the theme to the view, together with the night
		// flag.
		switch (readMode) {
		case DAY_MODEL_DAY:
			ConfigService.saveValue("config_read_theme", theme.getId());

			fontColor = getResources().getColor(theme.getFontColor());
			bgColor = getResources().getColor(theme.getFontBgColor());
			break;
		case DAY_MODEL_NIGHT:
			fontColor = getResources().getColor(R.color.read_font_night_color);
			bgColor = getResources().getColor(
					R.color.read_font_night_bg_color);
			break;
		}

		readView.setReadTheme(theme, readMode == DAY_MODEL_NIGHT);
		readView.changeReadMode(readMode);
	}

	private void initSpacing() {
		int spacingId = ConfigService.getIntValue(
				"config_read_vertical_spacing", -1);
		// An unset spacing is stored as 2 and read back before the enum is built.
		if (spacingId < 0) {
			ConfigService.saveValue("config_read_vertical_spacing", 2);
			spacingId = ConfigService
					.getIntValue("config_read_vertical_spacing");
		}
		vSpacing = ReadFontView.EnumReadVerticalSpacing.getEnum(spacingId);
		readView.setReadVerticalSpacing(vSpacing);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dismisses only a non-null window that is currently showing, so repeated calls do nothing
	 * more.
	 */
	protected void dismiss(PopupWindow popwindow) {
		if (popwindow != null && popwindow.isShowing()) {
			popwindow.dismiss();
		}
	}

	/**
	 * Defaults to following the system brightness when the key was never saved.
	 */
	protected boolean isSystemLight() {
		return ConfigService.getBooleanValue(
				"config_read_follow_system_light", true);
	}

	/**
	 * 
	 * 设置亮度并保存
	 */
	protected void changeLight(int brightness) {
		setBrightness(brightness, true);
	}

	/**
	 * Values below MIN_LIGHT are raised to it, then divided by 255 for the window: 100 gives about
	 * 0.39, and 2 gives 5/255, about 0.02. When save is true, the requested value is stored, not
	 * the raised one.
	 */
	protected void setBrightness(int brightness, boolean save) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		float f = brightness < MIN_LIGHT ? MIN_LIGHT : brightness;
		// f is a float, so f / 255 keeps its fraction instead of truncating to 0.
		lp.screenBrightness = Float.valueOf(f / 255);
		getActivity().getWindow().setAttributes(lp);

		if (save) {
			ConfigService.saveValue("config_read_brightness", brightness);
		}

	}
	
	/**
	 * For example, bookId 42 gives "/book/42/chapter".
	 */
	protected String getChapterListUrl(){
		return "/book/" + bookId + "/chapter";
	}
	
	public String getBookName() {
		return bookName;
	}
	
	/**
	 * Sizes the text area of both pager pages. Width is the screen width minus the left and right
	 * margins. Height is the screen height minus the top info bar, twice the top margin and the
	 * bottom margin: 1920 − (60 + 2×20 + 30) = 1790. Both pages must contain a view tagged
	 * "read_top_info".
	 */
	protected void setSize() {
		View topView0 = readView.getReadViewPager().getChildView_0().findViewWithTag("read_top_info");
		View topView1 = readView.getReadViewPager().getChildView_1().findViewWithTag("read_top_info");
		int readMarginLeft = activity.getResources().getDimensionPixelSize(R.dimen.read_left_margin);
		int readMarginRight = activity.getResources().getDimensionPixelSize(R.dimen.read_right_margin);
		ReadPageView childView_0 = (ReadPageView) readView.getReadViewPager().getChildView_0();
		ReadPageView childView_1 = (ReadPageView) readView.getReadViewPager().getChildView_1();
		View countContainer0 = childView_0.getLayoutParagraphComment();
		View countContainer1 = childView_1.getLayoutParagraphComment();
		int screenHeight = getScreenHeight();
		int screenWidth = getScreenWidth();
		//已知屏幕大小
		width = screenWidth - readMarginLeft - readMarginRight;
		// The paragraph-comment containers on both pages are hidden when they exist.
		if (countContainer0 != null) {
			countContainer0.setVisibility(View.GONE);
		}
		
		if (countContainer1 != null) {
			countContainer1.setVisibility(View.GONE);
		}
		
		LinearLayout.LayoutParams paramsTop = (LinearLayout.LayoutParams) topView0.getLayoutParams();
		paramsTop.setMargins(readMarginLeft, 0, readMarginRight, 0);
		topView0.setLayoutParams(paramsTop);
		
		// The second page's top view gets the same LayoutParams object, so both views share one
		// margins instance.
		topView1.setLayoutParams(paramsTop);
		
		height = (screenHeight - (activity.getResources().getDimensionPixelSize(R.dimen.read_top_info_height) + 
				activity.getResources().getDimensionPixelSize(R.dimen.read_view_top_margin) * 2 + 
				activity.getResources().getDimensionPixelSize(R.dimen.read_view_bottom_margin)));
		
		// Global drawing offsets. x is the left margin, and y is the top info height plus twice
		// the top margin, which matches what was subtracted from height above.
		Constants.offx = activity.getResources().getDimensionPixelSize(R.dimen.read_left_margin);
		Constants.offy = activity.getResources().getDimensionPixelSize(R.dimen.read_top_info_height) + activity.getResources().getDimensionPixelSize(R.dimen.read_view_top_margin) * 2;
	}
	
	/**
	 * A cached value under 100 counts as not yet known. While attached, the real display height is
	 * measured and saved; otherwise the last saved height is used. A cached value of 100 or more
	 * is returned without checking again.
	 */
	protected int getScreenHeight() {
    	if (screenHeight < 100) {
    		if (isAdded()) {
    			DisplayMetrics dm = new DisplayMetrics();
        	    WindowManager wm = getActivity().getWindowManager();
        	    wm.getDefaultDisplay().getMetrics(dm);
        	    screenHeight = dm.heightPixels;
        	    ConfigService.saveValue("config_screen_height", screenHeight);
    		} else {
    			screenHeight = ConfigService.getIntValue("config_screen_height");
    		}
    	}
    	
    	return screenHeight;
    }
    
    /**
     * Works the same way as getScreenHeight, but for width, stored under "config_screen_width".
     */
    protected int getScreenWidth() {
    	if (screenWidth < 100) {
    		if (isAdded()) {
    			DisplayMetrics dm = new DisplayMetrics();
        	    WindowManager wm = getActivity().getWindowManager();
        	    wm.getDefaultDisplay().getMetrics(dm);
        	    screenWidth = dm.widthPixels;
        	    ConfigService.saveValue("config_screen_width", screenWidth);
    		} else {
    			screenWidth = ConfigService.getIntValue("config_screen_width");
    		}
    	}
    	return screenWidth;
    }
    
    /**
	 * 获取当前位置
	 * 
	 */
	protected int getCurrentPosition(){
		// Returns 0 before readView exists. Otherwise ReadService maps the view's current page
		// index to a position within pageList.
		if (readView == null || pageList == null) {
			return 0;
		}else{
			return ReadService.getPositionByIndex(pageList, readView.getCurrentIndex());
		}
	}
	
	/**
	 * 来保存获取当前的位置
	 * 
	 */
	protected void saveCurrentPosition(){
		int position = getCurrentPosition();
		// Stored on the activity's intent as "position", so later code that reads that intent sees
		// the latest reading spot.
		getActivity().getIntent().putExtra("position", position);
	}

	@Override
	public void onResume() {
		super.onResume();

		
		// A value of -1 means no stored brightness, so DEF_LIGHT is used and saved. When the
		// system level is not being followed, the value is applied to the window and saved again
		// through changeLight.
		int brightness = ConfigService.getIntValue("config_read_brightness");
		if (brightness == -1) {
			brightness = DEF_LIGHT;
			ConfigService.saveValue("config_read_brightness", DEF_LIGHT);
		}
		if (!isSystemLight()) {
			changeLight(brightness);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Does nothing when the drawer's loading view was not found in the layout.
	 */
	protected void showLoadingViewDrawer() {
		if (loadingView_drawer != null) {
			loadingView_drawer.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideLoadingViewDrawer() {
		if (loadingView_drawer != null) {
			loadingView_drawer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing while chapterListErrorView is null.
	 */
	protected void showChapterListErrorView() {
		if (chapterListErrorView != null) {
			chapterListErrorView.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideChapterListErrorView() {
		if (chapterListErrorView != null) {
			chapterListErrorView.setVisibility(View.GONE);
		}
	}
	
}
