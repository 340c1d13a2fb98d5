/*
 * Lists one book's consumption records between two dates, ten at a time. onCreateView reads the
 * book id and optional dates from the host's intent, fills the date fields and starts the first
 * search. search builds the request address from the date fields and page_current and runs a
 * StringSyncThread whose reply arrives in handleMessage. handleMessage appends the rows, moves the
 * footer through the MORE_STATUS states and clears isSearching. Once the footer scrolls into view
 * while loadingMore is false, the scroll listener calls getMoreOrder for the next page. Picking a
 * date or pressing search starts again from page one.
 */
package com.solviro.reader.activity.setting.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.util.CommonUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.CalendarPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookConsumeFragment extends BaseNetListFragment
{

	private final static String TAG = "BookConsumeFragment";
	/**
	 * A reply with fewer rows than this is taken as the last page.
	 */
	private final static int PAGE_SIZE = 10;

	private View footerView;
	private Resources res;
	private ViewStub datePickerLayoutViewStub;
	private Button searchButton;
	private TextView startDateTextView;
	private TextView endDateTextView;
	private LayoutInflater inflater;
	private Activity mActivity;
	private View dataPickerView;
	private String beginDate;
	private String endDate;

	private ListAdapterBookConsume listAdapter;
	/**
	 * True when the last reply succeeded. Only then does getMoreOrder move on a page, so a failed
	 * page is requested again with the same number.
	 */
	private boolean isResultOk;
	private int bookId;
	private String bookName;
	private StringSyncThread searchSyncThread;
	private CalendarPopupWindow calendarPopupWindow;

	/**
	 * Footer states set by setGetMoreStatus: hidden, load failed, more to load, no more rows, and
	 * empty.
	 */
	private final int MORE_STATUS_HID = -1;
	private final int MORE_STATUS_ERR = 0;
	private final int MORE_STATUS_GET = 1;
	private final int MORE_STATUS_END = 2;
	private final int MORE_STATUS_EMP = 3;
	private final int REQUEST_SEARCH = 100;
	private int current_status = MORE_STATUS_GET;
	private int page_current = 1;
	/**
	 * Starts true so that scrolling cannot request a second page before the first reply arrives;
	 * only the more-to-load state sets it to false.
	 */
	private boolean loadingMore = true;
	private boolean isSearching = false;

	/**
	 * Used by search to ignore calls that come too close together.
	 */
	private CommonUtils commonUtils = new CommonUtils();

	/**
	 * Rows shown by the adapter: replies are appended here, and a fresh search clears it.
	 */
	private List<JSONObject> jsonList = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		cancelThread(searchSyncThread);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setListViewStyle(STYLE_LIGHT_BROWN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.list_view_container_no_pull, container, false);
		listView = (ListView) view.findViewById(R.id.list_view);
		res = getResources();
		this.inflater = inflater;
		// Defaults to 0 when the intent has no book id.
		bookId = getActivity().getIntent().getIntExtra("bookId", 0);
		bookName = getActivity().getIntent().getStringExtra("bookName");
		setupViews();
		setupData();
		setupListeners();

		// The first load clears the list and asks for page_current, which starts at 1.
		search(true);

		return view;
	}

	/**
	 * 初始化控件
	 */
	private void setupViews()
	{
		listView.setFooterDividersEnabled(true);
		// The footer is a single TextView; search and setGetMoreStatus cast it to set its text.
		footerView = inflater.inflate(R.layout.infinite_footer_view, null);

		// These views belong to the activity's layout, so mActivity must already have been set by
		// onAttach.
		searchButton = (Button) mActivity.findViewById(R.id.btn_search);
		startDateTextView = (TextView) mActivity.findViewById(R.id.text_date_start);
		endDateTextView = (TextView) mActivity.findViewById(R.id.text_date_end);
	}

	/**
	 * 初始化默认数据
	 */
	private void setupData()
	{
		// 如果有从上一页传过来的起始和结束日期，则使用传过来的日期，否则使用当月1号到当前日期
		String beginDateIntent = getActivity().getIntent().getStringExtra("beginDate");
		String endDateIntent = getActivity().getIntent().getStringExtra("endDate");
		if (StringUtil.strNotNull(beginDateIntent) && StringUtil.strNotNull(endDateIntent))
		{
			beginDate = beginDateIntent;
			endDate = endDateIntent;
		} else
		{
			// The default range runs from the first of the current month to today, e.g. on the 9th
			// day of the eighth month it is YEAR-08-01 to YEAR-08-09. Calendar.MONTH counts from
			// 0, hence the +1.
			Calendar calendar = Calendar.getInstance();
			String start = String.format("%d-%02d-01", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1));
			String end = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE));
			this.beginDate = start;
			this.endDate = end;
		}
		startDateTextView.setText(beginDate);
		endDateTextView.setText(endDate);

		// The footer goes in before the adapter is set, the order that older ListView versions
		// require.
		listView.addFooterView(footerView);
		listAdapter = new ListAdapterBookConsume(mActivity, jsonList);
		listView.setAdapter(listAdapter);
	}

	/**
	 * @return 返回日历对象
	 */
	private CalendarPopupWindow getCalendarPopupWindow()
	{
		// Created once and shared by both date fields; each field's click installs its own select
		// listener before showing the popup.
		if (calendarPopupWindow == null)
		{
			View.inflate(mActivity, R.layout.popupwindow_calendar, null);
			calendarPopupWindow = new CalendarPopupWindow(mActivity);
		}
		return calendarPopupWindow;
	}

	/**
	 * To set the listener
	 */
	private void setupListeners()
	{

		footerView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (current_status == MORE_STATUS_ERR)
				{
					search(true);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// The footer counts as a row, so this holds once the footer itself is on screen,
				// e.g. first 5 plus 6 visible equals a total of 11 and triggers a fetch.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount)
				{
					if (!loadingMore)
						getMoreOrder();
				}
			}
		});

		// Set last, this is the listener the footer keeps: after a failed page, a tap asks for
		// that page again through getMoreOrder.
		footerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (current_status == MORE_STATUS_ERR)
				{
					getMoreOrder();
				}
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A new search always starts from page one and clears the list.
				page_current = 1;
				search(true);
			}
		});

		startDateTextView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener()
				{
					@Override
					public void onCalendarSelect(String date)
					{
						// A start date is accepted only if it is not after today and not after the
						// current end date; equal dates are allowed.
						if (checkDate(date))
						{
							if (getTimeInMillisFromString(date) > getTimeInMillisFromString(endDateTextView.getText().toString().trim()))
							{
								if (isAdded())
									Toast.makeText(getActivity(), "起始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
							}
							else
							{
								startDateTextView.setText(date);
								page_current = 1;
								search(true);
							}
						}
						else
						{
							if (isAdded())
								Toast.makeText(getActivity(), "起始日期不能大于今天", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// The popup opens on the date the field currently shows.
				getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), startDateTextView.getText().toString());
			}
		});
		endDateTextView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener()
				{
					@Override
					public void onCalendarSelect(String date)
					{
						if (checkDate(date))
						{
							// An end date may equal the start date but not come before it.
							if (getTimeInMillisFromString(date) < getTimeInMillisFromString(startDateTextView.getText().toString().trim()))
							{
								if (isAdded())
									Toast.makeText(getActivity(), "结束日期不能小于起始日期", Toast.LENGTH_SHORT).show();
							}
							else
							{
								endDateTextView.setText(date);
								page_current = 1;
								search(true);
							}
						}
						else
						{
							if (isAdded())
								Toast.makeText(getActivity(), "结束日期不能大于今天", Toast.LENGTH_SHORT).show();
						}
					}
				});
				getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), endDateTextView.getText().toString());
			}
		});
	}
	
	/**
	 * Compares local midnight of the chosen day with the current instant, so today passes and any
	 * later day fails.
	 */
	public boolean checkDate(String date)
	{
		Calendar calendar = Calendar.getInstance();
		long currTime = calendar.getTimeInMillis();
		
		long selectTime = getTimeInMillisFromString(date);
		
		return selectTime <= currTime;
	}
	
	/**
	 * Expects "year-month-day" with numeric parts, e.g. "YEAR-08-09" becomes local midnight of
	 * that day. A string without three numeric parts throws.
	 */
	public long getTimeInMillisFromString(String date)
	{
		Calendar calendar = Calendar.getInstance();
		
		String[] arr = date.split("-");
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day = Integer.parseInt(arr[2]);
		
		// clear() drops the time fields that getInstance filled with the current moment, so only
		// the date counts.
		calendar.clear();
		calendar.set(year, month - 1, day);
		
		return calendar.getTimeInMillis();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void alert(String message)
	{
		if (isAdded())
		{
			if (message != null)
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Marks a load as running so further scroll events do nothing, then searches 500 ms later
	 * without clearing the list.
	 */
	public void getMoreOrder()
	{
		loadingMore = true;
		if (this.isResultOk)
			page_current++;
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				search(false);
			}
		}, 500);
	}

	@Override
	public String getRelUrl()
	{
		return null;
	}

	private String getSearchUrl(String startDate, String endDate, int page)
	{
		// Dates go into the query exactly as the fields show them, e.g. book 12 at page 2 gives
		// /money/accounts/pay/history/detail/12?begindate=…&enddate=…&page=2.
		return String.format("/money/accounts/pay/history/detail/%d?begindate=%s&enddate=%s&page=%d", bookId, startDate, endDate, page);
	}

	public void search(boolean needClear)
	{
		if (!isNetworkConnected())
		{
			
		}
		// Calls that come too soon after the previous one are ignored.
		if (commonUtils.isFastDoubleClick())
			return;
		// A new list cancels the request in flight. A next page waits for it, giving back the page
		// getMoreOrder took; the reply in flight sets the footer and paging again.
		if (isSearching)
		{
			LogUtil.logd(TAG, "isSearching");
			if (!needClear)
			{
				if (isResultOk)
					page_current--;
				return;
			}
			cancelThread(searchSyncThread);
		}
		isSearching = true;
		// A fresh search empties the list and shows the loading text on the footer before the
		// request goes out.
		if (needClear)
		{
			((TextView) footerView).setText(R.string.loading_more);
			jsonList.clear();
			listAdapter.notifyDataSetInvalidated();
		}
		if (loadingView != null)
		{
			if (showLoading())
				loadingView.setVisibility(View.VISIBLE);
		}
		String startDate = startDateTextView.getText().toString().trim();
		String endDate = endDateTextView.getText().toString().trim();
		// The reply comes back to handler tagged REQUEST_SEARCH, the value handleMessage
		// dispatches on.
		searchSyncThread = new StringSyncThread(handler, getSearchUrl(startDate, endDate, page_current), REQUEST_SEARCH);
		searchSyncThread.execute();
	}

	/**
	 * 上拉加载更多 操作
	 * 
	 * @param status
	 *            加载更多的状态
	 */
	public void setGetMoreStatus(int status)
	{
		String msg = "";

		// Each state decides whether scrolling may fetch more (loadingMore is false only for more
		// to load), whether the footer shows, and what text it shows.
		current_status = status;

		switch (current_status)
		{
		case MORE_STATUS_ERR:
			this.loadingMore = true;
			footerView.setVisibility(View.VISIBLE);
			msg = res.getString(R.string.get_more_when_lose);
			break;
		case MORE_STATUS_HID:
			footerView.setVisibility(View.GONE);
		case MORE_STATUS_GET:
			this.loadingMore = false;
			footerView.setVisibility(View.VISIBLE);
			msg = res.getString(R.string.loading_more);
			break;
		case MORE_STATUS_END:
			this.loadingMore = true;
			footerView.setVisibility(View.VISIBLE);
			msg = res.getString(R.string.no_more);
			break;
		case MORE_STATUS_EMP:
			this.loadingMore = true;
			footerView.setVisibility(View.VISIBLE);
			msg = res.getString(R.string.content_is_empty);
			break;
		}
		((TextView) footerView).setText(msg);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Replies that arrive after the screen is destroyed are ignored.
		if (onDestory)
			return false;
		if (loadingView != null)
		{
			loadingView.setVisibility(View.GONE);
		}
		// The reply is JSON with result, code and message, plus data.items on success.
		String content = (String) msg.obj;
		LogUtil.logd("handleMessage", content);
		JSONObject json = JsonUtil.getJSONObject(content);
		String message = JsonUtil.getString(json, "message");
		String code = JsonUtil.getString(json, "code");

		boolean error = false;

		switch (msg.what)
		{
		case REQUEST_SEARCH:

			if (JsonUtil.getBoolean(json, "result"))
			{
				this.isResultOk = true;
				JSONObject data = JsonUtil.getJSONObject(json, "data");
				JSONArray consumeList = JsonUtil.getJSONArray(data, "items");
				if (consumeList != null)
				{
					for (int i = 0; i < consumeList.length(); i++)
					{
						jsonList.add(JsonUtil.getJSONObject(consumeList, i));
					}
					// e.g. 10 rows means another page may follow, while 7 rows ends the list.
					if (consumeList.length() < PAGE_SIZE)
					{
						setGetMoreStatus(MORE_STATUS_END);
					} else
					{
						setGetMoreStatus(MORE_STATUS_GET);
					}
				} else
				{
					// A successful reply without items also ends the list.
					setGetMoreStatus(MORE_STATUS_END);
				}
				listView.setVisibility(View.VISIBLE);
				listAdapter.notifyDataSetChanged();

			} else
			{
				error = true;
				this.isResultOk = false;
				// 登陆错误代码=ac-62，就跳转到登陆，其它的还是原有逻辑
				if ("ac-62".equals(code))
				{
					// When the login has expired, the user is logged out, the shelf is told to
					// reload from the database, and this screen is replaced by the login screen.
					ReaderApplication.getInstance().logout();
					Intent intent = new Intent("local_notify");
					intent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
					mActivity.sendBroadcast(intent);
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					listView.setVisibility(View.GONE);
					setGetMoreStatus(MORE_STATUS_HID);
					startActivity(new Intent(getActivity(), UserLoginActivity.class));
					getActivity().finish();
				} else
				{
					// Any other failure shows the retry text on the footer and blocks loading on
					// scroll until the footer is tapped.
					setGetMoreStatus(MORE_STATUS_ERR);
				}
			}
			if (errorView != null)
			{
				errorView.setVisibility(error ? View.VISIBLE : View.INVISIBLE);
			}
			// Clearing this lets the next search or page request go out.
			this.isSearching = false;
			break;
		}

		return true;
	}
}
