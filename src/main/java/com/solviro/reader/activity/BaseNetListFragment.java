/*
 * Base for fragments that fetch a JSON book list from a relative URL supplied by the subclass and
 * show it in a pull-to-refresh list. onCreateView builds the list, error and empty views, and
 * onActivityCreated then starts the first load. The fetch thread posts its result string to the
 * handler, and handleMessage routes it by message code to refreshListView, which refills jsonList
 * and rebinds the adapter. Tapping a row fetches that book's detail JSON while touches are
 * blocked, then opens the detail screen. A version counter lets a back press discard a reply that
 * is still in flight.
 */
package com.solviro.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 带联网列表的Fragmeng基类
 *
 */
public abstract class BaseNetListFragment extends BaseFragment implements ErrorView.IErrorViewListener, AdapterView.OnItemClickListener {

	/** 列表数据 */
	protected List<JSONObject> jsonList;
	/** 加载图书线程 */
	protected StringSyncThread bookThread;
	/** 是否在加载图书时显示加载框 */
	protected boolean showLoadingWhileLoading = true;
	
	/** 显示加载框 */
	protected static final int WHAT_SHOW_LOADING_VIEW = 1;
	/** 同步加载成功刷新ListView */
	protected static final int WHAT_SYNC_LOAD_DATA = -9998;
	/** 下拉刷新成功刷新ListView */
	protected static final int WHAT_SYNC_PULL_RELOAD = -9999;
	/** 预加载 */
	protected static final int WHAT_BOOK_PRE_LOAD = -100;

	/** 显示列表 */
	protected ListView listView;
	/** ListView数据适配器 */
	protected BaseAdapter listAdapter;
	/** 网络错误显示界面 */
	protected ErrorView errorView;
	/**
	 * The list view shows this when the adapter is empty after a successful load.
	 */
	protected View emptyView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created once per fragment instance; refreshListView clears and refills it, and onDetach
		// releases it.
		jsonList = new ArrayList<JSONObject>();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.list_view_container, container, false);
		
		// Retrieve the SwipeRefreshLayout and ListView instances
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(
				R.id.refreshable_view);
		swipeRefreshLayout.setEnabled(true);

		// Setup the color scheme of the SwipeRefreshLayout
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
				android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
		}
		//列表及点击事件
		listView = (ListView) rootView.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		
		// The error view is inflated on its own and added last over the whole root, so when it is
		// visible it covers the list.
		errorView = (ErrorView) inflater.inflate(R.layout.network_error, null);
		errorView.setListener(this);

		emptyView = rootView.findViewById(R.id.empty_view);

		rootView.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		setLoadingView(rootView);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The first load starts here, after onCreateView has created the views that the result
		// handling writes to.
		loadDataFromNet();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		cancelThread(bookThread);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		jsonList.clear();
		jsonList = null;
		listAdapter = null;
		errorView = null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// While onDestory is set, messages are left unhandled so that no view is touched.
		if(onDestory){
			return false;
		}
		if(msg.what == WHAT_SHOW_LOADING_VIEW){
			loading();
			return true;
		}else if (msg.what == WHAT_SYNC_PULL_RELOAD) {
			reloadView(msg);
			return true;
		}else if (msg.what == WHAT_SYNC_LOAD_DATA) {
			loadView(msg);
			return true;
		}
		return false;
	}

    /**
     * description：设置适配器
     * @param message
     */
    public boolean refreshListView(Message message) {
        //取消加载状态
        if (loadingView  != null) {
            loadingView .setVisibility(View.INVISIBLE);
        }
        // The list is emptied before parsing, so a failed response leaves it empty and shows the
        // error view instead.
        jsonList.clear();

        String str = (String) message.obj;
        JSONObject json = JsonUtil.getJSONObject(str);
        boolean result = false;
        if (JsonUtil.getBoolean(json, "result")) { //返回成功标志
            JSONArray ary = JsonUtil.getJSONArray(json, "data");
            // A successful response with a missing or empty data array still counts as success, so
            // the empty view appears rather than the error view.
            if (ary != null && ary.length() > 0) {
                for (int i = 0; i < ary.length(); i++) {
                    jsonList.add(JsonUtil.getJSONObject(ary, i));//记录书籍列表数据
                }

            }
            result = true;
            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
            // Attaching the adapter again makes the list rebuild its rows.
            listView.setAdapter(listAdapter);//更新列表数据;
        }

        if(errorView != null) {
            errorView.setVisibility(result ? View.INVISIBLE : View.VISIBLE);
        }
        return result;

    }

	public void loadView(Message msg) {
        refreshListView(msg);
	}

	private void reloadView(Message msg) {
        if(listView != null) {
            // Pull-to-refresh results drop the list's current child views before rebinding; a
            // first load does not.
            listView.removeAllViewsInLayout();
        }
        refreshListView(msg);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position includes header views, so they are subtracted to get the jsonList
		// index: with one header, position 3 reads entry 2.
		position = position-listView.getHeaderViewsCount();
		int bookId = JsonUtil.getInt(jsonList.get(position), "bookId");
		openBook(bookId);
	}
	
	/**
	 * 打开书籍详情
	 * @param book
	 */
	public void open(Book book){
		if(isAdded() && book != null) {
			Intent intent=new Intent(getActivity(),BookDetailActivity.class);
			//把书籍传递到详情activity
			Bundle budle=new Bundle();
			budle.putSerializable("book", book);
			intent.putExtras(budle);
			startActivity(intent);
		}
	}
	
	/**
	 * 联网获取书籍列表信息
	 */
	public void loadDataFromNet(){
		if(onDestory) {
			return;
		}
		String url = getRelUrl();
		if(StringUtil.strNotNull(url)){
			// The result arrives on handler as WHAT_SYNC_LOAD_DATA, which handleMessage passes to
			// loadView. Nothing is fetched unless StringUtil.strNotNull accepts the URL.
			syncThread = new StringSyncThread(handler,url,WHAT_SYNC_LOAD_DATA, isUseCache());
			syncThread.execute();
			System.out.println("--->isUseCache=" + isUseCache());
			if (showLoadingWhileLoading) {
				loading();
			}
		}
	}
	public void reloadDataFromNet(){
		if(onDestory) {
			return;
		}
		String url = getRelUrl();
		if(StringUtil.strNotNull(url)){
			syncThread = new StringSyncThread(handler,url,WHAT_SYNC_PULL_RELOAD, isUseCache());
			syncThread.execute();
			// Unlike loadDataFromNet, this shows the loading view regardless of
			// showLoadingWhileLoading.
			loading();
		}
	}
	
	/**
	 * Passed to StringSyncThread for both list loads; subclasses may override it.
	 */
	public boolean isUseCache(){
		return false;
	}
	/**
	 * 列表界面显示加载框
	 * @return
	 */
	public boolean showLoading(){
		return true;
	}
	
	/** 获取列表数据的相对地址 */
	public abstract String getRelUrl();
	
	private String getBookUrl(int bookId){
		return NetUtil.getBookRelUrl(bookId);
	}
	
	/**
	 * 打开书籍
	 * @param bookId
	 */
	public void openBook(final int bookId){
		if(ReaderApplication.getInstance().isNetworkConnected()) {	
			//显示加载框
			if (loadingView != null) {
				// Touches on the whole window stay blocked until the response handler or onBack
				// enables them again.
				loadingView.setVisibility(View.VISIBLE);
			}
			disableClick();
			// Each book request gets a new version number. bookId and this version are handed to
			// the thread along with the URL, and the handler reads the book id from arg1 and the
			// version from arg2.
			openBookVersion ++;
			//进行网络请求
			bookThread = new StringSyncThread(new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					// A reply from an older request, or one that arrives after onBack raised the
					// counter, is dropped: a reply carrying version 4 after the counter reached 5
					// fails 4 >= 5.
					if (!onDestory && msg.arg2 >= openBookVersion) {
						if (loadingView != null) {
							loadingView.setVisibility(View.INVISIBLE);
						}
						enableClick();
						String str = (String) msg.obj;
						JSONObject json = JsonUtil.getJSONObject(str);
						if (JsonUtil.getBoolean(json, "result")) {
							int bookId = msg.arg1;
							LogUtil.logd("bookStr2", str);
							// The raw detail JSON is cached under the book's URL before the Book
							// object is built and opened.
							StringHelper.saveCacheString(str, getBookUrl(bookId));
							JSONObject bookJsonObject = JsonUtil.getJSONObject(JsonUtil.getJSONObject(str), "book");
							Book book = BookService.getBook(bookJsonObject);
							open(book);
						} else {
							String toastMessage = JsonUtil.getString(json, "message");
							// Shows the server's message when there is one, otherwise the generic
							// network failure text.
							if (StringUtil.strIsNull(toastMessage)) {
								if (isAdded()) {
									Toast.makeText(getActivity(), getResources().getString(R.string.network_fail), Toast.LENGTH_SHORT).show();
								}
							} else {
								if (isAdded()) {
									Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
					
					return false;
				}
			}),getBookUrl(bookId)+ "?sourceFrom=" + getClass().getSimpleName(), WHAT_BOOK_PRE_LOAD, bookId, openBookVersion, false);
			// The request URL adds a sourceFrom query that names the calling fragment's class.
			bookThread.execute();
		} else {
			if (isAdded()) {
				// Without a connection only a toast appears; no loading view is shown and touches
				// stay enabled.
				Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void disableClick(){
		if (getActivity() != null && getActivity().getWindow() != null) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	} 
	
	public void enableClick(){
		if (getActivity() != null && getActivity().getWindow() != null) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	} 
	
	@Override
	public void clickRefresh() {
		errorView.setVisibility(View.INVISIBLE);
		loadDataFromNet();
	}
	
	//设置ListView样式
	public void setListViewStyle(int styleId){
		listView.setCacheColorHint(Color.TRANSPARENT);
		// Style ids other than these two only get the transparent cache colour hint.
		if(styleId == STYLE_LIGHT_BROWN){
			listView.setBackgroundResource(R.color.light_brown);
			listView.setDivider(getResources().getDrawable(R.color.light_brown_divider));
			listView.setSelector(getResources().getDrawable(R.drawable.selector_light_brown));
			listView.setDividerHeight(1);
		}else if(styleId == STYLE_WHITE){
			listView.setDivider(null);
			listView.setBackgroundResource(R.color.white);
			listView.setSelector(getResources().getDrawable(R.drawable.selector_white));		}
	}
	
	/**
	 * 用户按下返回键
	 * @return
	 */
	public boolean onBack(){
		if(onDestory){
			return false;
		}
		// A visible loading view means a book request may be pending, so back cancels it instead
		// of leaving the screen. The cancel runs on a new thread, and the version bump makes any
		// reply that still arrives be ignored.
		if(loadingView != null && loadingView.getVisibility() == View.VISIBLE){
			new Thread(new Runnable() {
				@Override
				public void run() {
					cancelThread(bookThread);
				}
			}).start();
			openBookVersion++;
			enableClick();
			loadingView.setVisibility(View.INVISIBLE);
			// Returning true tells the caller that the back press was consumed.
			return true;
		}else{
			return false;
		}
	}

	public SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			//判断是否有网络
			if (!ReaderApplication.getInstance().isNetworkConnected()) {
				// Without a network, a toast appears and the spinner stops after 100 ms. Otherwise
				// the reload starts after 1000 ms and the spinner stops at once, leaving
				// reloadDataFromNet's loading view to show progress.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showToast(R.string.network_fail);
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 100);} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						reloadDataFromNet();
						swipeRefreshLayout.setRefreshing(false);
						if (listView != null && listView.getVisibility() == View.VISIBLE) {
							// The current rows are removed right after the reload starts, before
							// its result arrives.
							listView.removeAllViewsInLayout();
						}
					}
				}, 1000);
			}
		}
	};

	public void downLoadApk(String mUrl){
		
				// Hands the URL to whichever app handles ACTION_VIEW for it.
				Uri uri = Uri.parse(mUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
	}
	public void showWeb(String url){
		
		if (isAdded()) {
			// The page address is passed in the "url" extra.
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.setClass(getActivity(),LotteryActivity.class);
			startActivity(intent);
		}
	
}
	}
