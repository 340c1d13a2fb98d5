/*
 * Shows the purchase history for a date range as a list, with the balance and total spent above
 * it. onCreateView builds the list and its footer, fills the two date fields with the first of
 * this month and today, wires the listeners and starts a search. search builds the request from
 * the text in the date fields and runs it on a StringSyncThread; the reply comes back through
 * handleMessage, which fills the totals, appends the rows and sets the footer text through
 * setGetMoreStatus. Tapping a row opens BookConsumeActivity for that book with the range of the
 * last successful load.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.util.CommonUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.view.CalendarPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealCheckFragmentNew extends BaseNetListFragment {

	/**
	 * Footer states; setGetMoreStatus maps each one to the footer's visibility and text, and the
	 * footer only reacts to taps in the error state.
	 */
	private final int MORE_STATUS_HID = -1;
	private final int MORE_STATUS_ERR = 0;
	private final int MORE_STATUS_GET = 1;
	private final int MORE_STATUS_END = 2;
	private final int MORE_STATUS_EMP= 3;
	
	private final int REQUEST_SEARCH = 100;
	
    private LayoutInflater inflater;
    private ListAdapterDealHistory adapter;
    private Activity mActivity;
    private CalendarPopupWindow calendarPopupWindow;
    private View footerView;
    private TextView startDateTextView, endDateTextView;
    
    private boolean loadingMore;
    private Button searchButton;
    
    private Resources res;
    private boolean isSearching = false;
    private TextView textView_balance;
    private TextView textView_consume;
    
    private String beginDate;
    private String endDate;
	// 搜索同步线程
	private StringSyncThread searchSyncThread;
	/**
	 * The adapter holds this same list, so every change to it must be followed by a notify call on
	 * the adapter before the list view redraws.
	 */
	private List<JSONObject> jsonList = new ArrayList<JSONObject>();
	private CommonUtils commonUtils = new CommonUtils();
	/**
	 * Holds the last state passed to setGetMoreStatus, which the footer click reads to decide
	 * whether to retry.
	 */
	private int current_status = MORE_STATUS_GET;
    
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	mActivity = activity;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a request still in flight once the fragment is gone.
		cancelThread(searchSyncThread);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_deal_history, container, false);
		listView = (ListView) view.findViewById(R.id.list_view);
        footerView = inflater.inflate(R.layout.infinite_footer_view, null);
        listView.addFooterView(footerView);
        // The footer is added before setAdapter so that the list view accepts it.
        adapter = new ListAdapterDealHistory(getActivity(),jsonList);
        listView.setAdapter(adapter);
		res = this.getResources();
		setupViews(view);
		setupListeners();
		// First load uses the default range set in setupViews. needClear is true because the rows
		// of an earlier view of this fragment may still be in the list.
		search(true);
		return view;
	}

	private void setupViews(View root) {
		textView_balance = (TextView) root.findViewById(R.id.textView_deal_balance);
		textView_consume = (TextView) root.findViewById(R.id.textView_deal_consume);
		listView.setFooterDividersEnabled(true);		
		searchButton = (Button) root.findViewById(R.id.btn_search);
		startDateTextView = (TextView) root.findViewById(R.id.text_date_start);
		endDateTextView = (TextView) root.findViewById(R.id.text_date_end);
		Calendar calendar = Calendar.getInstance();
		// If today is March 15, the start field reads year-03-01 and the end field year-03-15;
		// MONTH is 0-based, hence the +1.
		String startDate = String.format("%d-%02d-01", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1));
		String endDate = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE));
		startDateTextView.setText(startDate);
		endDateTextView.setText(endDate);
		
	}

	private void setupListeners() {
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search(true);
			}
			
		});
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the footer only retries after a failed reply; in the other states it
				// does nothing.
				if(current_status == MORE_STATUS_ERR){
					search(true);
				}
			}
		});
		
		startDateTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One popup is shared by both date fields, so its listener is replaced before each
				// show, and the pick goes to the field tapped last.
				getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {
					
					@Override
					public void onCalendarSelect(String date) {
						if(checkDate(date)){
							// An equal start and end date passes, so a one-day range is allowed.
							if(getTimeInMillisFromString(date) > getTimeInMillisFromString(endDateTextView.getText().toString().trim())){
								if(isAdded()){
									Toast.makeText(DealCheckFragmentNew.this.getActivity(),"起始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
								}
							}else{
								startDateTextView.setText(date);
								search(true);
							}
						}else{
							if (isAdded()) {
								Toast.makeText(DealCheckFragmentNew.this.getActivity(),"起始日期不能大于今天", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});;
				getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), startDateTextView.getText().toString());
			}
		});
		
		endDateTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {
					
					@Override
					public void onCalendarSelect(String date) {
						if(checkDate(date)){
							// Mirror of the start-date check: the end date may equal the start
							// date but not come before it.
							if(getTimeInMillisFromString(date) < getTimeInMillisFromString(startDateTextView.getText().toString().trim())){
								if(isAdded()){
									Toast.makeText(DealCheckFragmentNew.this.getActivity(),"结束日期不能小于起始日期", Toast.LENGTH_SHORT).show();
								}
							}else{
								endDateTextView.setText(date);
								search(true);
							}
						}else{
							if (isAdded()) {
								Toast.makeText(DealCheckFragmentNew.this.getActivity(),"结束日期不能大于今天", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});;
				getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), endDateTextView.getText().toString());
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's item is the JSONObject the adapter holds from the last reply.
				JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("bookId", JsonUtil.getInt(jsonObject, "bookId"));
				intent.putExtra("bookName", JsonUtil.getString(jsonObject, "bookName"));
				// These are the dates copied in handleMessage on the last successful reply, not
				// what the fields show now.
				intent.putExtra("beginDate", beginDate);
				intent.putExtra("endDate", endDate);
				intent.setClass(mActivity, BookConsumeActivity.class);
				mActivity.startActivity(intent);				
			}
		});
	}
	
	/**
	 * 检查所选时间是否满足条件, 所选时间要在今天之前
	 * @param date
	 * @return true 满足条件，false 不满足条件
	 */
	public boolean checkDate(String date){
		// The picked date is taken at its midnight, so only the date part decides the result.
		Calendar calendar = Calendar.getInstance();
		// The current time of day is kept here, so today's midnight is earlier and passes, while
		// tomorrow's midnight is later and fails.
		long currTime = calendar.getTimeInMillis();
		long  selectTime = getTimeInMillisFromString(date);
		return selectTime <= currTime; 
	}
	
	/**
	 * Expects "year-month-day" with a 1-based month, for example "2024-3-5" or "2024-03-05". Fewer
	 * than three parts or non-numeric parts throw. Hours, minutes, seconds and milliseconds are
	 * cleared to midnight.
	 */
	public long getTimeInMillisFromString(String date){
		Calendar calendar = Calendar.getInstance();
		String[] arr = date.split("-");
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day = Integer.parseInt(arr[2]);
		// Without clear, the time of day from getInstance would stay in the result and the compare
		// in checkDate would depend on when it runs.
		calendar.clear();
		// The 1-based month from the string becomes Calendar's 0-based month, so "03" becomes 2,
		// which is March.
		calendar.set(year, month-1, day);
		return calendar.getTimeInMillis();
	}
	
	
	
	private CalendarPopupWindow getCalendarPopupWindow(){
		if (calendarPopupWindow==null) {
			// Built only on first use, then reused for both date fields.
			calendarPopupWindow = new CalendarPopupWindow(mActivity);
		}
		return calendarPopupWindow;
	}

	public void alert(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}
    

	@Override
	public String getRelUrl() {
		return null;
	}
	
	private String getSearchUrl(String startDate, String endDate){
		// The dates go into the query exactly as they appear in the fields.
		return String.format("/money/pay/history?begindate=%s&enddate=%s", startDate, endDate);
	}
	
	public void search(boolean needClear){
        // 是否联网
        if(!isNetworkConnected()){
        }
        
        // A quick repeat tap returns here before anything changes, so the list and any running
        // request stay as they are.
        if (commonUtils.isFastDoubleClick()) {
			return;
		}
        
        // Only one request runs at a time: a new search cancels the one in flight, so the result
        // shown is that of the dates in the fields. handleMessage resets the flag when it arrives.
        if( isSearching ){
        	cancelThread(searchSyncThread);
        }
        isSearching = true;
        
        // showLoading comes from the base class and decides whether the loading view appears for
        // this request.
        if( loadingView != null && showLoading() ){
            loadingView.setVisibility(View.VISIBLE);
        }
		String startDate = startDateTextView.getText().toString().trim();
		String endDate= endDateTextView.getText().toString().trim();
		
		// Every caller here passes true. With false, the reply's rows would be appended after the
		// rows already shown.
		if(needClear){
			 ((TextView)footerView).setText(R.string.loading_more);
			 jsonList.clear();
			 adapter.notifyDataSetInvalidated();
		}
		
		// The reply is matched in handleMessage by the REQUEST_SEARCH code.
		searchSyncThread = new StringSyncThread(handler, getSearchUrl(startDate, endDate), REQUEST_SEARCH);
        searchSyncThread.execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 判断当前是否结束
	    if( onDestory )
	        return false;
	    // 隐藏等待界面
	    if( loadingView != null )
	        loadingView.setVisibility(View.INVISIBLE);
	    // Only REQUEST_SEARCH is handled; any other message only hides the loading view and
	    // returns true.
	    switch( msg.what ){
	        case REQUEST_SEARCH:
	        	String data = (String)msg.obj;
	        	LogUtil.logd("handleMessage", data);
	        	JSONObject json = JsonUtil.getJSONObject(data);
	        	// When result is not true, the totals and rows stay as they were, and the footer
	        	// offers a retry by tap.
	        	if(JsonUtil.getBoolean(json, "result")){
	        		// The dates are taken from the fields only on success, so the range used by
	        		// row clicks matches the rows shown.
	        		beginDate = startDateTextView.getText().toString().trim();
	        		endDate = endDateTextView.getText().toString().trim();
	        		String balance = JsonUtil.getString(json, "balance");
	        		String consume = JsonUtil.getString(json, "totalMoney");
	        		// The amount text from the reply is shown with the currency unit string
	        		// appended.
	        		textView_balance.setText(String.format("%s%s", balance, this.getResources().getString(R.string.money_unit_solviro)));
	        		textView_consume.setText(String.format("%s%s", consume, this.getResources().getString(R.string.money_unit_solviro)));
					JSONArray dataArray = JsonUtil.getJSONArray(json, "data");
					// A missing or empty data array adds no rows, yet the footer still shows the
					// no-more text rather than the empty one.
					if (dataArray != null && dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject object = JsonUtil.getJSONObject(dataArray, i);
							if (object != null) {
								jsonList.add(object);
							}
						}
					}
					// The whole range arrives in one reply, so a successful load always ends the
					// list.
					setGetMoreStatus(MORE_STATUS_END);
					adapter.notifyDataSetChanged();
				}else {
					setGetMoreStatus(MORE_STATUS_ERR);
				}
				// Cleared on both success and failure, so the next search does not cancel a
				// finished thread.
				isSearching = false;
	            break;
	    }
	    return true;
	    
	    
	}
	
    /**
     * Stores the state and updates the footer to match. A state not listed here keeps the footer's
     * visibility and clears its text.
     */
    public void setGetMoreStatus(int status) {
        String msg = "";
        current_status = status;
        switch (status) {
            case MORE_STATUS_HID:
                footerView.setVisibility(View.GONE);
                break;
            case MORE_STATUS_GET:
                // loadingMore is false only in the loading state; every end or error state sets it
                // true.
                loadingMore = false;
                footerView.setVisibility(View.VISIBLE);
                msg = res.getString(R.string.loading_more);
                break;
            case MORE_STATUS_ERR:
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                msg = res.getString(R.string.get_more_when_lose);
                break;
            case MORE_STATUS_END:
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                msg = res.getString(R.string.no_more);
                break;
            case MORE_STATUS_EMP:
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                msg = res.getString(R.string.content_is_empty);
                break;
        }
        ((TextView)footerView).setText(msg);
    }
}
