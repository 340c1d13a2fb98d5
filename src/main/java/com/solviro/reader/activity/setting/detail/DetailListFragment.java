/*
 * Shows one account's transaction history for a consume type named in the launching intent,
 * filtered by a start and end date and loaded from the server one page at a time. onCreateView
 * builds the list, wires the listeners and starts the first search. search starts a
 * StringSyncThread, and its reply arrives in handleMessage, which appends rows to jsonList and
 * sets the footer state. Scrolling to the end, or tapping the footer after an error, calls
 * getMoreOrder, which raises page_current before a delayed search; each failure path gives that
 * page back. Both date fields are edited through one shared CalendarPopupWindow whose listener is
 * replaced on every tap.
 */
package com.solviro.reader.activity.setting.detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumConsumeType;
import com.solviro.reader.util.CommonUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.CalendarPopupWindow;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailListFragment extends BaseNetListFragment {
	
	/**
	 * Footer states kept in current_status and applied by setGetMoreStatus: hidden, load failed
	 * (tap to retry), more to load, no more rows, and empty.
	 */
	private final int MORE_STATUS_HID = -1;
    private final int MORE_STATUS_ERR = 0;
    private final int MORE_STATUS_GET = 1;
    private final int MORE_STATUS_END = 2;
    private final int MORE_STATUS_EMP = 3;
    
    /**
     * Code that StringSyncThread sends back with its reply; handleMessage reads rows only for this
     * code.
     */
    private final int SEARCH_ORDER = 101;
    private static final int PAGE_SIZE = 10;
    public static final int REQUEST_CODE = 100;
    
    public static final int DETAIL_TYPE_TOPUP = 1;
    public static final int DETAIL_TYPE_CHAPTER = 2;
    /**
     * A reply with fewer rows than this is taken as the last page.
     */
    private final int count_per_page = PAGE_SIZE;
    
	private StringSyncThread searchSyncThread;
	
	/**
	 * Read by the footer click listener to decide whether a tap retries.
	 */
	private int current_status = MORE_STATUS_GET;
	private Activity mActivity;
    private View footerView;
    private Resources res;
    private LayoutInflater inflater;
    private CalendarPopupWindow calendarPopupWindow;
    
    private EnumConsumeType detailType;
    private Button searchButton;
    private TextView startDateTextView;
    private TextView endDateTextView;
    
    /**
     * 1-based page number sent as pageNo. getMoreOrder raises it before the request, and each
     * failed or refused next-page request lowers it again.
     */
    private int page_current = 1;
    /**
     * While true, reaching the end of the list starts no fetch. It starts true, so no paging
     * happens before the first reply sets the footer state.
     */
    private boolean loadingMore = true;
    private String beginDate;
    private String endDate;
    
    /**
     * Set when a request starts and cleared only in handleMessage, so search refuses a next-page
     * request while one is running.
     */
    private boolean isSearching = false;
    
    private CommonUtils commonUtils = new CommonUtils();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is already set here because onAttach runs before onCreate.
		listAdapter = new BalanceOrderAdapter(mActivity,
                R.layout.deal_chapter_item_view, jsonList);
		beginDate = mActivity.getIntent().getStringExtra("beginDate");
		endDate = mActivity.getIntent().getStringExtra("endDate");
		final String typeStr = mActivity.getIntent().getStringExtra("type");
		// If this yields null, search returns at once and the title is left unchanged.
		detailType = EnumConsumeType.getEnumConsumeType(typeStr);
		if(detailType != null)
		    mActivity.setTitle(detailType.getDesc());
	}
	
	@Override
    public void onAttach(Activity activity) {
	    super.onAttach(activity);
        mActivity = activity;
    }
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		// Stops a request still in flight; handleMessage also ignores replies once the base marks
		// the fragment destroyed.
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
		View view = inflater.inflate(R.layout.list_view_container_no_pull, 
				container, false);
		listView = (ListView) view.findViewById(
				R.id.list_view); 
		res = getResources();
		this.inflater = inflater;
		setupViews();
		setupListeners();
		// The first load runs as soon as the views and listeners exist, with page_current still 1.
		search(true);
		return view;
	}
	
	private void setupViews() {
		listView.setFooterDividersEnabled(true);
		footerView = inflater.inflate(R.layout.infinite_footer_view,
				null);
		// The button and date fields are looked up in the host activity's layout, not in this
		// fragment's view, so the activity must contain them.
		searchButton = (Button) mActivity.findViewById(R.id.btn_search);
        startDateTextView = (TextView) mActivity.findViewById(R.id.text_date_start);
        endDateTextView = (TextView) mActivity.findViewById(R.id.text_date_end);
		// setGetMoreStatus casts footerView to TextView, so the root of the footer layout must be
		// one.
		listView.addFooterView(footerView);
		listView.setAdapter(listAdapter);
		String start, end;
		// Dates from the intent are used only when both are present; otherwise the range runs from
		// the first of the current month to today.
		if(!StringUtil.strIsNull(beginDate) && !StringUtil.strIsNull(endDate)) {
		    start = beginDate;
		    end = endDate;
		} else {
		    final Calendar calendar = Calendar.getInstance();
		    // Calendar.MONTH is zero-based, hence the +1: a month value of 2 prints as "03",
		    // giving year-03-01 for the start.
		    start = String.format("%d-%02d-01", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
	        end = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 
	                calendar.get(Calendar.DAY_OF_MONTH));
		}
		startDateTextView.setText(start);
		endDateTextView.setText(end);
	}
	
	private CalendarPopupWindow getCalendarPopupWindow() {
	    // Created on first use and then reused for both date fields.
	    if(calendarPopupWindow == null) {
	        calendarPopupWindow = new CalendarPopupWindow(mActivity);
	    }
	    return calendarPopupWindow;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    
	}
	
	/**
	 * Binds each JSON row of jsonList to a recycled row view that shows the time, content, price
	 * and remark.
	 */
	public class BalanceOrderAdapter extends BaseHomeAdapter {

        public BalanceOrderAdapter(Context context, int resourceItem, List<JSONObject> data) {
            super(context, resourceItem, 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final JSONObject detail = this.getItem(position);
            ViewCache holder;
            int resId;
            if (convertView == null) {
		        // The layout is picked only when a new row view is inflated. detailType does not
		        // change during the fragment's life, so recycled views already have the right
		        // layout. Top-up, refund and similar incoming types use the recharge row, and all
		        // other types use the chapter row.
		        switch(detailType) {
                   case TOPUP:
                   case TAKEPRIZE:
                   case REFUND:
                   case TRANSFER:
                   case TAKEHONGBAO:
                   case HONGBAOREFUND:
                   case REWARDREFUND:
                   case LOTTERYAWARDS:
            	   	   resId = R.layout.deal_recharge_item_view;
                	   break;
                   case CHAPTER:
                   case DONATE:
                   case GIVEPRIZE:
                   case BUYHONGBAO:
                   case REWARD:
                   case CANCEL:
            	   	   resId = R.layout.deal_chapter_item_view;
                	   break;
                   default:
                	   resId = R.layout.deal_chapter_item_view;
                	   break;
                }
                convertView = DetailListFragment.this.inflater.inflate(resId, null);
                holder = new ViewCache();
                holder.createTime = (TextView) convertView.findViewById(R.id.text_create_time);
                holder.content = (TextView) convertView.findViewById(R.id.text_content);
                holder.price = (TextView) convertView.findViewById(R.id.text_price);
                holder.remark = (TextView) convertView.findViewById(R.id.text_remark);
                convertView.setTag(holder);
            } else {
                holder = (ViewCache) convertView.getTag();
            }
            holder.createTime.setText(String.format("%s", JsonUtil.getString(detail, "createTime")));
            // Html.fromHtml parses any markup in content; passing the result through %s keeps only
            // its text and drops the styling.
            holder.content.setText(String.format("%s", Html.fromHtml(JsonUtil.getString(detail, "content"))));
            String priceStr = "";
            int priceColorResId;
            final int price = JsonUtil.getInt(detail, "price");
            // The sign picks the text and the color. 50 shows "+50" in orange, -20 shows "-20" in
            // green (the minus comes from the number itself), and 0 shows empty text in gray.
            if(price > 0) {
                priceStr = String.format("+%d", price);
                priceColorResId = R.color.order_text_orange;
            } else if(price < 0) {
                priceStr = String.format("%d", price);
                priceColorResId = R.color.order_text_green;
            } else {
                priceColorResId = R.color.order_text_gray;
            }
            holder.price.setTextColor(DetailListFragment.this.getResources().getColor(priceColorResId));
            holder.price.setText(priceStr);
            String remark = JsonUtil.getString(detail, "remark");
            // A missing remark, or the literal text "null" from the JSON, is replaced by the
            // placeholder.
            if(remark == null || remark.equals("null"))
                remark = "无";
            holder.remark.setText(String.format("备注: %s", remark));
            return convertView;
        }

        /**
         * Holds the row's views in the view tag, so recycled rows skip findViewById. Its private
         * fields can be reached from the adapter because both are nested in the same top-level
         * class.
         */
        public final class ViewCache {
            private TextView createTime;
            private TextView content;
            private TextView price;
            private TextView remark;
        }

    }
	
	private void setupListeners() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer. With 10 rows plus the footer, first 0 and 11
				// visible gives 11 == 11, and a fetch starts. loadingMore stops repeated scroll
				// callbacks from queueing more fetches.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if(lastInScreen == totalItemCount && !loadingMore){
					getMoreOrder();
				}
			}
			
		});
		
		footerView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A tap retries only after a failure; in every other state the footer only shows
				// text.
				if(current_status == MORE_STATUS_ERR){
					getMoreOrder();
					alert(res.getString(R.string.get_more_click_when_lose));
				}
			}
			
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search starts again from page 1, and search(true) empties the list.
                page_current = 1;
                search(true);
            }
        });
		
		startDateTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The shared popup's listener is replaced on every tap, so the picked date goes to
                // whichever field was tapped last.
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener(){
                    @Override
                    public void onCalendarSelect(String date) {
                        if(checkDate(date)) {
                            // A start date equal to the end date is accepted; only a later one is
                            // refused. A date after today fails checkDate first and shows the
                            // other message.
                            if(getTimeInMillisFromString(date) > 
                                getTimeInMillisFromString(endDateTextView.getText().toString().trim())) {
                                if (isAdded()){
                                    Toast.makeText(getActivity(), "起始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                startDateTextView.setText(date);
                            }
                        } else {
                            if (isAdded())
                                Toast.makeText(getActivity(), "起始日期不能大于今天", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), 
                        startDateTextView.getText().toString());
            }
        });
		
		endDateTextView.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		        getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener(){
                    @Override
                    public void onCalendarSelect(String date) {
                        if(checkDate(date)) {
                            // An end date equal to the start date is accepted; only an earlier one
                            // is refused.
                            if(getTimeInMillisFromString(date) < 
                                getTimeInMillisFromString(startDateTextView.getText().toString().trim())) {
                                if (isAdded()){
                                    Toast.makeText(getActivity(), "结束日期不能小于起始日期", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                endDateTextView.setText(date);
                            }
                        } else {
                            if (isAdded()){
                                Toast.makeText(getActivity(), "结束日期不能大于今天", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
		        getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), 
		                endDateTextView.getText().toString());
            }
        });
		
	}
	
	/**
	 * Rejects dates after the current moment. The selected date is taken at its midnight, as
	 * getTimeInMillisFromString gives it, so today passes.
	 */
	public boolean checkDate(String date) {
		final Calendar calendar = Calendar.getInstance();
		final long currTime = calendar.getTimeInMillis();
		final long selectTime = getTimeInMillisFromString(date);
		return selectTime <= currTime;
	}
	
	/*
	 * date format is yyyy-MM-dd
	 */
	public long getTimeInMillisFromString(String date) {
	    final Calendar calendar = Calendar.getInstance();
        // Needs at least three numeric parts separated by '-'; otherwise parseInt or the array
        // index throws.
        final String[] arr = date.split("-");
        final int year = Integer.parseInt(arr[0]);
        final int month = Integer.parseInt(arr[1]);
        final int day = Integer.parseInt(arr[2]);
        // clear() zeroes the time fields, so the result is local midnight of that day. Months are
        // zero-based here, so a part "03" becomes 2.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
	}
	
	public void alert(String info){
		if(isAdded() && info != null)
		    Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
	}
	
	public void getMoreOrder(){
		// Set at once, so scroll callbacks during the 500 ms delay do not queue further pages. The
		// page is raised before the request, and search and handleMessage lower it again on
		// failure.
		loadingMore = true;
		page_current++;
		handler.postDelayed(new Runnable(){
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
	
	private String getUrl() {
	    final String startDate = startDateTextView.getText().toString().trim();
        final String endDate = endDateTextView.getText().toString().trim();
	    // The dates are read from the text fields at call time, so a changed date also applies to
	    // next-page requests, not only to new searches.
	    return String.format("/accounts/pay/history/detail/%d?begindate=%s&enddate=%s&pageNo=%d", detailType.getValue(), startDate,
	            endDate, page_current);
	}
	
	/**
	 * The guards run in order: no type, no network (shows a toast), fast double tap, search
	 * already running. isSearching is cleared only when handleMessage receives SEARCH_ORDER. A next
	 * page stopped by no network gives back the page getMoreOrder took and offers a retry in the
	 * footer; one stopped by a running search gives it back and waits for that reply. A new list
	 * cancels the running search.
	 */
	public void search(boolean clear_list) {
		if(detailType == null)
		    return ;
	    if (!isNetworkConnected()) {
	        if (isAdded())
                Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            if (!clear_list) {
                page_current--;
                setGetMoreStatus(MORE_STATUS_ERR);
            }
            return;
        }
        if (commonUtils.isFastDoubleClick())
            return;
        if (isSearching) {
            if (!clear_list) {
                page_current--;
                return;
            }
            cancelThread(searchSyncThread);
        }
        isSearching = true;
	    if (loadingView != null && showLoading()) {
	        loadingView.setVisibility(View.VISIBLE);
	    }
	    // A new list is emptied before the request is sent; next pages are appended to what is
	    // already there.
	    if(clear_list)
	    	jsonList.clear();
	    searchSyncThread = new StringSyncThread(handler, getUrl(), SEARCH_ORDER);
	    searchSyncThread.execute();
	}
	
	public void setGetMoreStatus(int status){
		String msg = "";
		current_status = status;
		switch(status){
		// This case has no break: it hides the footer and then also runs the GET branch, which
		// clears loadingMore and sets the loading text.
		case MORE_STATUS_HID:
			footerView.setVisibility(View.GONE);
		case MORE_STATUS_GET:
			// Only this branch, reached directly or through that fall-through, clears loadingMore,
			// and that is what turns scroll paging back on.
			loadingMore = false;
			msg = res.getString(R.string.loading_more);
			break;
		case MORE_STATUS_ERR:
			loadingMore = true;
			msg = res.getString(R.string.get_more_when_lose);
			break;
		case MORE_STATUS_END:
			loadingMore = true;
			msg = res.getString(R.string.no_more);
			break;
		case MORE_STATUS_EMP:
			loadingMore = true;
			msg = res.getString(R.string.content_is_empty);
			break;
		}
		((TextView) footerView).setText(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
	    // Replies that arrive after the base marks the fragment destroyed are dropped before any
	    // view is touched.
	    if (onDestory) {
            return false;
        }
		if(loadingView != null)
		    loadingView.setVisibility(View.INVISIBLE);
		switch(msg.what){
		case SEARCH_ORDER:
		    listView.setVisibility(View.VISIBLE);
			final String searchResult = (String) msg.obj;
			LogUtil.logd("handleMessage", searchResult);
			final JSONObject jsonResult = JsonUtil.getJSONObject(searchResult);
			// When result is false, the list stays unchanged; the page that failed is given back and
			// the footer offers a retry. isSearching is cleared below either way.
			if(JsonUtil.getBoolean(jsonResult, "result")){
				final JSONArray detailList = JsonUtil.getJSONArray(jsonResult, "datas");
				if(detailList != null && detailList.length() > 0) {
					for(int i = 0; i < detailList.length(); i++){
						jsonList.add(JsonUtil.getJSONObject(detailList, i));
					}
				}
				// 10 rows sets GET, so scrolling may ask for another page; 7 rows, no rows or a
				// missing array sets END. A full last page is followed by one more request, which
				// then returns fewer rows.
				if(detailList == null || detailList.length() < count_per_page)
					setGetMoreStatus(MORE_STATUS_END);
				else	
					setGetMoreStatus(MORE_STATUS_GET);
			} else {
				page_current--;
				setGetMoreStatus(MORE_STATUS_ERR);
			}
			listAdapter.notifyDataSetChanged();
			// Cleared only after the list is updated, which lets the next search past its guard.
			isSearching = false;
			break;
		}
		return true;
	}
}
