/*
 * Shows the user's recharge orders between a start date and an end date, fetched from the server
 * in pages of ten and appended to a list with a status footer. search builds the request for the
 * current dates and page_current and runs a StringSyncThread, whose reply comes back through the
 * shared handler to handleMessage. handleMessage fills jsonList, then sets the footer state
 * through setGetMoreStatus, and that state decides whether scrolling or a footer tap calls
 * getMoreOrder for the next page. The fields page_current, loadingMore, isSearching and
 * current_status carry this paging state between calls. The search button, the two date fields and
 * the date checks restart the search at page 1.
 */
package com.solviro.reader.activity.setting.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.util.CommonUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.view.CalendarPopupWindow;
import com.solviro.reader.view.CalendarPopupWindow.OnCalendarSelectListener;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置 - 充值订单列表
 * 
 */
public class OrderListFragment extends BaseNetListFragment {
	private final static String TAG = "OrderListFragment";
	
	/**
	 * Set in onAttach, which runs before onCreate, so it is ready when the adapter is built and
	 * when setupViews looks up controls in the host activity's layout.
	 */
	private Activity mActivity;
	private ViewStub datePickerLayoutViewStub;
	private View dataPickerView;
	private CalendarPopupWindow calendarPopupWindow;

	private Button searchButton;
	private TextView startDateTextView;
	private TextView endDateTextView;
	private LayoutInflater inflater;
	private View footerView;
	private StringSyncThread searchSyncThread;
	private Resources res;
	/**
	 * A reply with fewer rows than this is taken as the last page.
	 */
	private static final int PAGE_SIZE = 10;
	private final int MORE_STATUS_HID = -1;
	private final int MORE_STATUS_ERR = 0;
	private final int MORE_STATUS_GET = 1;
	private final int MORE_STATUS_END = 2;
	private final int MORE_STATUS_EMP = 3;
	private final int REQUEST_SEARCH = 100;
	/**
	 * Read by the footer click handler; only MORE_STATUS_ERR makes a tap retry.
	 */
	private int current_status = MORE_STATUS_GET;
	/**
	 * One-based page index. getMoreOrder raises it before the request, and each path that drops or
	 * fails that request lowers it again, so it always names the last page asked for.
	 */
	private int page_current = 1;
	/**
	 * While true, scrolling to the bottom does not load more. It starts true, so paging stays off
	 * until a first full page sets MORE_STATUS_GET.
	 */
	private boolean loadingMore = true;
	/**
	 * True from the start of a request until handleMessage gets its REQUEST_SEARCH reply, success
	 * or failure.
	 */
	private boolean isSearching = false;
	private CommonUtils commonUtils = new CommonUtils();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// jsonList is the same list handleMessage fills and search clears, so the adapter shows
		// those changes once notified.
		listAdapter = new BalanceOrderAdapter(mActivity, R.layout.balance_order_item_view, jsonList);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The search request still running is handed to cancelThread when the fragment is
		// destroyed.
		cancelThread(searchSyncThread);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListViewStyle(STYLE_LIGHT_BROWN);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_view_container_no_pull, container, false);
		listView = (ListView) view.findViewById(R.id.list_view);
		// res and inflater must be stored before setupViews, which inflates the footer, and before
		// the adapter's getView, which inflates rows with this inflater.
		res = getResources();
		this.inflater = inflater;
		setupViews();
		setupListeners();

		// First load, using the default dates that setupViews has just written.
		search(true);
		return view;
	}

	// 用xml，并查找控件
	private void setupViews() {
		listView.setFooterDividersEnabled(true);
		// The footer is later cast to TextView, so the root of this layout has to be a TextView.
		footerView = inflater.inflate(R.layout.infinite_footer_view, null);
		// These controls come from the activity, not from this fragment's view, so the host layout
		// must contain them.
		searchButton = (Button) mActivity.findViewById(R.id.btn_search);
		startDateTextView = (TextView) mActivity.findViewById(R.id.text_date_start);
		endDateTextView = (TextView) mActivity.findViewById(R.id.text_date_end);
		listView.addFooterView(footerView);
		listView.setAdapter(listAdapter);
		
		//初始化日期
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is added. The range runs from day 01 of the current
		// month to today, zero-padded into the yyyy-MM-dd form that getTimeInMillisFromString
		// splits on dashes.
		String start = String.format("%d-%02d-01", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)+1));
		String end = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)+1), calendar.get(Calendar.DAY_OF_MONTH));
		startDateTextView.setText(start);
		endDateTextView.setText(end);
	}

	
	/**
	 * A single popup is created on first use and shared by both date fields; each field installs
	 * its own select listener just before showing it.
	 */
	private CalendarPopupWindow getCalendarPopupWindow() {
		if (calendarPopupWindow == null) {
			View.inflate(this.mActivity, R.layout.popupwindow_calendar, null);
			calendarPopupWindow = new CalendarPopupWindow(this.mActivity);
		}
		return this.calendarPopupWindow;
	}
	
	
	/***
	 * 设置监听 1.搜索按钮 2.分页加载 3.起始日期 4.结束日期
	 */
	private void setupListeners() {

		listView.setOnItemClickListener(null);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Footer views count in totalItemCount. With 10 rows plus the footer, first
				// visible 5 and 6 visible give 11, equal to the total, so the next page is
				// requested.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// Without the loadingMore check, every scroll event at the bottom would start
				// another page.
				if (lastInScreen == totalItemCount && !loadingMore) {
					getMoreOrder();
				}
			}
		});

		footerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (current_status == MORE_STATUS_ERR) {
					getMoreOrder();
					alert(res.getString(R.string.get_more_click_when_lose));
				}
			}
		});

		// 搜索按钮
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				page_current = 1;
				search(true);
			}
		});

		// 起始日期_打开
		startDateTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is set again on each open because the popup is shared; the one set
				// last decides which field the picked date goes to.
				getCalendarPopupWindow().setOnCalendarSelectListener(new OnCalendarSelectListener() {
					
					@Override
					public void onCalendarSelect(String date) {
						
						// A start date is accepted only if it is not after today and not after the
						// current end date; a start equal to the end passes.
						if (checkDate(date)) {
							 // 比较时间大小
							long selectTime = getTimeInMillisFromString(date);
							long endTime = getTimeInMillisFromString(endDateTextView.getText().toString().trim());
							if (selectTime > endTime) {
								if (isAdded()) {
									Toast toast = Toast.makeText(getActivity(), "起始日期不能大于结束日期",Toast.LENGTH_SHORT);
									toast.show();
								}
							}else {
								startDateTextView.setText(date);
								page_current = 1;
								search(true);
							}
							
						} else {
							if (isAdded()) {
								Toast toast = Toast.makeText(getActivity(), "起始日期不能大于今天",Toast.LENGTH_SHORT);
								toast.show();
							}
						}
						
					}
				});
				// The field's current text is passed as the date the popup opens on.
				getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), startDateTextView.getText().toString());
			}
		});

		// 结束日期_打开
		endDateTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCalendarPopupWindow().setOnCalendarSelectListener(new OnCalendarSelectListener() {
					
					@Override
					public void onCalendarSelect(String date) {
						
						// Same checks as the start field, reversed: not after today and not before
						// the start date, with equal dates allowed.
						if (checkDate(date)) {
							// 比较时间大小
							long selectTime = getTimeInMillisFromString(date);
							long startTime = getTimeInMillisFromString(startDateTextView.getText().toString().trim());
							if (selectTime < startTime) {
								if (isAdded()) {
									Toast toast = Toast.makeText(getActivity(), "结束日期不能小于起始日期",Toast.LENGTH_SHORT);
									toast.show();
								}
							}else {
								endDateTextView.setText(date);
								page_current = 1;
								search(true);
							}
							
						} else {
							if (isAdded()) {
								Toast toast = Toast.makeText(getActivity(), "结束日期不能大于今天",Toast.LENGTH_SHORT);
								toast.show();
							}
						}
						
					}
				});
				getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), endDateTextView.getText().toString());
			}
		});
	}

	
	/**
	 * 检查日期是否比当前日期大
	 * @param selectDate	xxxx-xx-xx
	 * @return	true为通过，false为不通过
	 */
	public boolean checkDate(String selectDate) {
		// The selected day's midnight is compared against the current instant, so today passes
		// and any later day fails.
		Calendar calendar = Calendar.getInstance();
		long currTime = calendar.getTimeInMillis();
		long selectTime = getTimeInMillisFromString(selectDate);
		return selectTime <= currTime;
		
	}
	
	/**
	 * 格式化成long
	 * @param dateSt	xxxx-xx-xx
	 * @return	long
	 */
	public long getTimeInMillisFromString(String dateSt) {
		Calendar calendar = Calendar.getInstance();
		String[] arr = dateSt.split("-");
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day = Integer.parseInt(arr[2]);
		// The month is converted back to zero-based. The time of day is cleared to midnight, so
		// two calls for the same day give the same value. The default Calendar is lenient, so
		// month 2 day 30 rolls over into the next month instead of failing.
		calendar.clear();
		calendar.set(year, month-1, day);
		return calendar.getTimeInMillis();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	/**
	 * Does nothing when the fragment is detached or the message is null.
	 */
	public void alert(String message) {
		if (isAdded() && message != null) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分页 - 继续加载
	 */
	public void getMoreOrder() {
		// loadingMore is set at once so scroll events do not call this again while the delayed
		// search is pending, and page_current is raised before search reads it.
		loadingMore = true;
		page_current++;
		// The next page is requested after 500 ms, posted on the same handler that receives the
		// replies.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				search(false);
			}
		}, 500);
	}

	@Override
	public String getRelUrl() {
		return null;
	}
	
	private String getSearchUrl(String startDate, String endDate, int pageCurrent) {
		// The two dates go in exactly as the text fields show them. For example, page_current 2
		// gives page=2 after the two date parameters.
		return String.format("/money/pay/order?begindate=%s&enddate=%s&page=%d", startDate, endDate, pageCurrent);
	}
	
	
	/**
	 * 搜索
	 * @param isResetJsonList	true:重置， false：追加
	 */
	public void search(boolean isResetJsonList) { 
		// If the network is down, the search stops here and only a toast is shown. The list is
		// left unchanged; a next page gives back the page getMoreOrder took, and the footer offers
		// a retry.
		if (!isNetworkConnected()) {
			if (isAdded()) {
				Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
			}
			if (!isResetJsonList) {
				page_current--;
				setGetMoreStatus(MORE_STATUS_ERR);
			}
			return;
		}
		// A call that isFastDoubleClick reports as a quick repeat ends here, with no request and
		// no change to page_current.
		if (commonUtils.isFastDoubleClick()) {
			return;
		}
		// A new list cancels the request in flight. A next page waits for it, giving back the page
		// getMoreOrder took; the reply in flight sets the footer and paging again.
		if (isSearching) {
			LogUtil.logd(TAG, "isSearching");
			if (!isResetJsonList) {
				page_current--;
				return;
			}
			cancelThread(searchSyncThread);
		}
		isSearching = true;
		
		// A new search clears the rows and resets the footer text; an appended page keeps what is
		// already shown.
		if (isResetJsonList) {
			((TextView) footerView).setText(R.string.loading_more);

			// 清空订单列表
			jsonList.clear();
			listAdapter.notifyDataSetInvalidated();
		}
		
		// 显示刷新条
		if (loadingView != null && showLoading()) {
			loadingView.setVisibility(View.VISIBLE);
		}

		String startDate = startDateTextView.getText().toString().trim();
		String endDate = endDateTextView.getText().toString().trim();
		// The reply arrives in handleMessage with what set to REQUEST_SEARCH; page_current is read
		// at this moment.
		searchSyncThread = new StringSyncThread(handler, getSearchUrl(startDate, endDate, page_current), REQUEST_SEARCH);
		searchSyncThread.execute();
		
	}
	
	 /**
     * 更换加载更多状态
     * @param status MORE_STATUS_HID-隐藏，MORE_STATUS_ERR-错误，MORE_STATUS_GET-继续加载，MORE_STATUS_END-到最后了，MORE_STATUS_EMP-内容是空的
     */
    public void setGetMoreStatus(int status){
    	// MORE_STATUS_GET is the only state that clears loadingMore and so turns scroll paging
    	// back on. MORE_STATUS_HID hides the footer, leaves loadingMore as it was and sets empty
    	// text.
    	current_status = status;
    	String msg = "";
    	switch(current_status){
    	case MORE_STATUS_HID:
    		footerView.setVisibility(View.GONE);
    		break;
    	case MORE_STATUS_GET:
    		loadingMore = false;
    		footerView.setVisibility(View.VISIBLE);
    		msg = res.getString(R.string.loading_more);
    		break;
    	case MORE_STATUS_ERR:
    		loadingMore = true;
    		footerView.setVisibility(View.VISIBLE);
    		msg = res.getString(R.string.get_more_when_lose);
    		break;
    	case MORE_STATUS_EMP:
    		loadingMore = true;
    		footerView.setVisibility(View.VISIBLE);
    		msg = res.getString(R.string.content_is_empty);
    		break;
    	case MORE_STATUS_END:
    		loadingMore = true;
    		footerView.setVisibility(View.VISIBLE);
    		msg = res.getString(R.string.no_more);
    		break;
    	}
    	((TextView) footerView).setText(msg);
    }

	@Override
	public boolean handleMessage(Message message) {
		// Replies that come after the fragment is destroyed are dropped and reported as not
		// handled.
		if (onDestory) {
    		return false;
    	}
		
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		// The reply body is expected as a String in obj, parsed as a JSON object with result,
		// message, code and datas.
		String resultString = (String) message.obj;
		LogUtil.logd("handleMessage", resultString);
		
		JSONObject jsonObject = JsonUtil.getJSONObject(resultString);
		String msgString = JsonUtil.getString(jsonObject, "message");
		String code = JsonUtil.getString(jsonObject, "code");
		boolean showErrorView = false;
		
		switch (message.what) {
		//加载订单
		case REQUEST_SEARCH:
			if(JsonUtil.getBoolean(jsonObject, "result")) {
				JSONArray orderList = JsonUtil.getJSONArray(jsonObject, "datas");
				if (orderList != null && orderList.length() > 0) {
					for (int i = 0; i < orderList.length(); i++) {
						jsonList.add(JsonUtil.getJSONObject(orderList, i));
					}
				}
				
				// A full page of 10 rows leaves paging on; 7 rows, or none on the first page, sets
				// MORE_STATUS_END.
				if (orderList != null && orderList.length() >= PAGE_SIZE) {
					setGetMoreStatus(MORE_STATUS_GET);
				} else {
					setGetMoreStatus(MORE_STATUS_END);
				}
				// 刷新数据
				listView.setVisibility(View.VISIBLE);
				listAdapter.notifyDataSetChanged();
			}else {
				showErrorView = true;
				// 需要登录：退出登录并返回登录界面
				if ("ac-62".equals(code)) {
					ReaderApplication.getInstance().logout();
					Intent updateIntent = new Intent("local_notify");
					updateIntent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
					mActivity.sendBroadcast(updateIntent);
					
					
					Toast toast = Toast.makeText(mActivity, msgString,Toast.LENGTH_SHORT);
					toast.show();
					
					listView.setVisibility(View.GONE);
					setGetMoreStatus(MORE_STATUS_HID);
					startActivity(new Intent(getActivity(), UserLoginActivity.class));
					getActivity().finish();
					
				} else {
					// The page that failed is given back, so a tap on the footer asks for it again.
					page_current--;
					setGetMoreStatus(MORE_STATUS_ERR);
				}
			}

			// The error view is shown only when the server reported failure.
			if (errorView != null) {
				errorView.setVisibility(showErrorView ? View.VISIBLE : View.INVISIBLE);
			}
			// Cleared after any reply, so a later search can start without cancelling.
			isSearching = false;
			break;
		default:
			break;
		}
		return true;
	}

	

	/**
	 * 数据适配器
	 */
	public class BalanceOrderAdapter extends BaseHomeAdapter
	{

		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param resourceItem
		 * @param jsonList
		 */
		public BalanceOrderAdapter(Context context, int resourceItem, List<JSONObject> jsonList)
		{
			super(context, resourceItem, 0, jsonList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			JSONObject order = getItem(position);
			ViewCache viewCache;
			if (convertView == null)
			{
				convertView = OrderListFragment.this.inflater.inflate(resourceItem, null);
				viewCache = new ViewCache();
				viewCache.orderNum = (TextView) convertView.findViewById(R.id.text_order_num);
				viewCache.createTime = (TextView) convertView.findViewById(R.id.text_create_time);
				viewCache.operatorName = (TextView) convertView.findViewById(R.id.text_operator_name);
				viewCache.money = (TextView) convertView.findViewById(R.id.text_money);
				viewCache.result = (TextView) convertView.findViewById(R.id.text_result);
				viewCache.realBi = (TextView) convertView.findViewById(R.id.text_real_yanbi);
				convertView.setTag(viewCache);
			}
			else
			{
				viewCache = (ViewCache) convertView.getTag();
			}
			
			// The type decides the label and colours: 0 is cancelled in gray, 4 is failed in red,
			// and every other value counts as a successful recharge in green with the coin amount
			// in orange.
			int type = JsonUtil.getInt(order, "type");
			String result;
			int resultColorId;
			int realBiColorId;	//黑岩币颜色
			realBiColorId = R.color.order_text_gray;
			if (type == 0) {
				result = "订单取消";
				resultColorId = R.color.order_text_gray;
			} else if (type == 4) {
				// 失败
				result = "支付失败";
				resultColorId = R.color.order_text_red;
			} else {
				// 成功
				result = "充值成功";
				resultColorId = R.color.order_text_green;
				realBiColorId = R.color.order_text_orange;
			}
			
			// 填充数据
			viewCache.orderNum.setText(String.format("订单号： %d", JsonUtil.getInt(order, "id")));
			viewCache.createTime.setText(String.format("%s", JsonUtil.getString(order, "createTime")));
			viewCache.operatorName.setText(String.format("渠道： %s", JsonUtil.getString(order, "operatorName")));
			// The amount is shown with a plus sign and two decimals, so 12.5 becomes +12.50.
			viewCache.money.setText(String.format("+%.2f", JsonUtil.getDouble(order, "money")));
			viewCache.result.setText(String.format("%s", result));
			viewCache.result.setTextColor(getResources().getColor(resultColorId));
			// The unit string is appended to the format pattern, so the coin count comes first and
			// the unit follows it, for example +100 and then the unit.
			viewCache.realBi.setText(String.format("+%d " + getActivity().getResources().getString(R.string.money_unit_solviro), JsonUtil.getInt(order, "realBi")));
			viewCache.realBi.setTextColor(getResources().getColor(realBiColorId));
			return convertView;
		}

		public final class ViewCache
		{
			private TextView orderNum;
			private TextView createTime;
			private TextView operatorName;
			private TextView money;
			private TextView result;
			private TextView type;
			private TextView realBi;
		}
	}
}
