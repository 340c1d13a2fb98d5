/*
 * Shows payment history records for a date range that the user picks. onCreateView builds the list
 * and its footer, puts the first of the current month in the start field and today in the end
 * field, wires the listeners and runs a first search. Each search clears jsonObjectList and starts
 * a StringSyncThread for the range URL. handleMessage then appends the reply's "vipList" entries
 * to that list and sets the footer to its end or error text. Date picks share one
 * CalendarPopupWindow, and each pick is checked against today and the other field before a new
 * search starts.
 */
package com.solviro.reader.activity.setting.detail;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 平台账户的消费历史
 */
public class VIPHistoryFragment extends BaseNetListFragment {

    /**
     * Passed to StringSyncThread as the reply code and matched in handleMessage to recognise the
     * search reply.
     */
    private static final int REQUEST_SEARCH = 257;

    //上次初始日期
    private String beginDate;
    //上次截止日期
    private String endDate;

    private ListView listView;
    private ListAdapterVIPHistory adapter;
    /**
     * Inflated from infinite_footer_view and cast to TextView in search and setGetMoreStatus, so
     * that layout's root must be a TextView or those casts throw ClassCastException.
     */
    private View footerView;

    //开始日期，结束日期
    private TextView startDateTextView,endDateTextView;

    private boolean loadingMore;

    //搜索按钮
    private Button searchButton;

    //搜索
    private StringSyncThread searchSyncThread;
    /**
     * Assigned in onCreateView before the first search, so setGetMoreStatus can load footer
     * strings once the reply arrives.
     */
    private Resources res;
    /**
     * Footer states kept in current_status; handleMessage only ever sets END or ERR, and only ERR
     * makes a footer click start a fresh search.
     */
    private final int MORE_STATUS_HID = -1;
    private final int MORE_STATUS_ERR = 0;
    private final int MORE_STATUS_GET = 1;
    private final int MORE_STATUS_END = 2;
    private final int MORE_STATUS_EMP = 3;

    /**
     * Backs the adapter: search clears it and handleMessage appends to it, and each change is
     * followed by a notify call on adapter.
     */
    private List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
    //正在搜索
    private boolean isSearching = false;

    private CommonUtils commonUtils = new CommonUtils();

    private CalendarPopupWindow calendarPopupWindow;

    /**
     * Starts as GET, so clicking the footer before the first reply does nothing.
     */
    private int current_status=MORE_STATUS_GET;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_history, container, false);

        listView = (ListView) view.findViewById(R.id.listView_vip_history);
        footerView = inflater.inflate(R.layout.infinite_footer_view, null);
        listView.addFooterView(footerView);
        adapter = new ListAdapterVIPHistory(getActivity(), jsonObjectList);
        listView.setAdapter(adapter);


        searchButton= (Button)view.findViewById(R.id.btn_search);
        startDateTextView= (TextView)view.findViewById(R.id.text_date_start);
        endDateTextView= (TextView)view.findViewById(R.id.text_date_end);

        //初始日期是当月1号
        Calendar currCal=Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1: a MONTH value of 2 gives the text
        // year-03-01.
        String defaultBeginDate=String.format("%d-%02d-01",currCal.get(Calendar.YEAR),currCal.get(Calendar.MONTH)+1);
        //初始结束日期是今天
        String defaultEndDate=String.format("%d-%02d-%02d",currCal.get(Calendar.YEAR),currCal.get(Calendar.MONTH)+1
                ,currCal.get(Calendar.DATE));
        //设置初始日期和结束日期
        startDateTextView.setText(defaultBeginDate);
        endDateTextView.setText(defaultEndDate);

        res=getResources();
        setupListeners();

        // The first search clears the list and puts the loading text in the footer while the reply
        // is pending.
        search(true);

        return view;
    }

    @Override
    public String getRelUrl() {
        // The request path is built here by getSearchUrl instead.
        return null;
    }

    private String getSearchUrl(String startDate,String endDate){
        // The two field texts are inserted as they are, so they must already be in the
        // year-month-day form that the date pickers and getTimeInMillisFromString use.
        return String.format("/money/pay/history?begindate=%s&enddate=%s",startDate,endDate);
    }

    private void setupListeners(){
        //搜索方法
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always clears, so each button press replaces the list rather than adding to it.
                search(true);
            }
        });

        //获取更多方法
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载失败时重新搜索
                if (current_status == MORE_STATUS_ERR)
                {
                    // A retry passes true, so it starts again from an empty list and the loading
                    // footer text.
                    search(true);
                }
            }
        });

        //选择开始日期
        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One popup serves both fields, so its listener is replaced on every click and a
                // pick is judged against whichever field opened it.
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {
                    @Override
                    public void onCalendarSelect(String date) {
                        //验证日期
                        if(checkDate(date)){
                            //开始日期不能大于结束日期
                            if(getTimeInMillisFromString(date)>getTimeInMillisFromString(endDateTextView.getText().toString().trim())){
                                //toast
                                if(isAdded()) {
                                    // isAdded is checked because getActivity is null once the
                                    // fragment has been detached.
                                    Toast.makeText(getActivity(), "起始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                //更新日期
                                startDateTextView.setText(date);
                                //搜索
                                search(true);
                            }
                        }else{
                            //toast
                            if(isAdded()) {
                                Toast.makeText(getActivity(), "起始日期不能大于今天", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // Passes the field's current text along with the decor view as the anchor.
                getCalendarPopupWindow().show(getActivity().getWindow().getDecorView(), startDateTextView.getText().toString());
            }
        });
        //选择结束日期
        endDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {
                    @Override
                    public void onCalendarSelect(String date) {
                        //验证日期
                        if(checkDate(date)){
                            //结束日期不能小于开始日期
                            if(getTimeInMillisFromString(date)<getTimeInMillisFromString(startDateTextView.getText().toString().trim())){
                                //toast
                                if(isAdded()) {
                                    Toast.makeText(getActivity(), "结束日期不能小于起始日期", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                endDateTextView.setText(date);
                                //搜索
                                search(true);
                            }
                        }else{
                            //toast
                            if(isAdded()) {
                                Toast.makeText(getActivity(), "结束日期不能大于今天", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
                getCalendarPopupWindow().show(getActivity().getWindow().getDecorView(), endDateTextView.getText().toString());
            }
        });
    }

    //日期不能大于今天
    public boolean checkDate(String date){
        // Compared with the current moment, not with today's midnight.
        Calendar calendar=Calendar.getInstance();
        long currTime=calendar.getTimeInMillis();
        // The parsed date is taken at its midnight, so today passes and any later day fails.
        long selectTime=getTimeInMillisFromString(date);
        if(selectTime>currTime){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Expects at least three dash-separated integers, or it throws. Month text 3 becomes Calendar
     * month 2, and the hour, minute and millisecond are cleared to midnight.
     */
    public long getTimeInMillisFromString(String date){
        Calendar calendar=Calendar.getInstance();
        // Leading zeros are optional: a month part of "3" and one of "03" give the same value.
        String [] arr=date.split("-");
        int year=Integer.parseInt(arr[0]);
        int month=Integer.parseInt(arr[1]);
        int day=Integer.parseInt(arr[2]);
        calendar.clear();
        calendar.set(year,month-1,day);
        return calendar.getTimeInMillis();
    }

    private CalendarPopupWindow getCalendarPopupWindow(){
        // Created lazily on the first date click, when getActivity is set.
        if(calendarPopupWindow==null){
            calendarPopupWindow = new CalendarPopupWindow(getActivity());
        }
        return calendarPopupWindow;
    }

    private void search(boolean needClear) {
        // Offline: only a toast is shown; the list, footer and isSearching stay as they are.
        if (!isNetworkConnected()) {
            if(isAdded()) {
                Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // isSearching marks a request in flight and is cleared only when a REQUEST_SEARCH reply
        // arrives. A new search cancels that request, so requests never overlap and the result
        // shown is that of the dates in the fields.
        if (!commonUtils.isFastDoubleClick()) {
            if (isSearching) {
                cancelThread(searchSyncThread);
            }
            isSearching = true;
        } else {
            return;
        }

        // The loading view appears only when the base class supplies loadingView and showLoading()
        // returns true; handleMessage hides it on any reply.
        if (loadingView != null){
            if (showLoading()){
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        //获取日期,重新检索
        String startDate=startDateTextView.getText().toString().trim();
        String endDate=endDateTextView.getText().toString().trim();

        // With false the current rows and footer text are kept; every call here passes true.
        if (needClear)
        {
            ((TextView)footerView).setText(R.string.loading_more);
            jsonObjectList.clear();
            adapter.notifyDataSetInvalidated();
        }

        // Kept in searchSyncThread so that the next search can cancel it while it is still
        // running.
        searchSyncThread = new StringSyncThread(handler, getSearchUrl(startDate,endDate),
                REQUEST_SEARCH);
        searchSyncThread.execute();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // onDestory comes from the base class; replies that arrive after destruction are ignored
        // and reported as unhandled.
        if (onDestory)
        {
            return false;
        }
        // Hidden for every message, including ones with other codes.
        if (loadingView != null)
        {
            loadingView.setVisibility(View.INVISIBLE);
        }

        switch (msg.what)
        {
            case REQUEST_SEARCH:
                String response_str = (String) msg.obj;
                LogUtil.logd("handleMessage", response_str);
                JSONObject result = JsonUtil.getJSONObject(response_str);
                //搜索成功
                if (JsonUtil.getBoolean(result, "result")) {
                    //记录本次检索的起始日期
                    beginDate=startDateTextView.getText().toString().trim();
                    //记录本次检索的截止日期
                    endDate=endDateTextView.getText().toString().trim();

                    JSONArray dataJson = JsonUtil.getJSONArray(result, "vipList");
                    // A null or empty array adds no rows, but the footer still goes to END, so an
                    // empty range shows the no-more text rather than MORE_STATUS_EMP.
                    if (dataJson != null && dataJson.length() > 0) {
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject object = JsonUtil.getJSONObject(dataJson, i);
                            // Entries that JsonUtil cannot return as objects are skipped, so the
                            // row count can be lower than dataJson.length().
                            if (object != null) {
                                jsonObjectList.add(object);
                            }
                        }
                    }
                    //搜索到最终页，不管空还是非空
                    setGetMoreStatus(MORE_STATUS_END);
                    adapter.notifyDataSetChanged();
                } else {
                    if(isAdded()) {
                        Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                    }
                    // ERR lets a footer click retry; the list keeps whatever the clearing search
                    // left, which is empty.
                    setGetMoreStatus(MORE_STATUS_ERR);
                }
                // Cleared on both success and failure, so the next search does not cancel a
                // finished thread.
                isSearching = false;
                break;
        }

        return true;
    }

    public void setGetMoreStatus(int stauts)
    {
        // A status that matches no case leaves the footer text empty.
        String info = "";
        current_status=stauts;

        switch (stauts)
        {
            case MORE_STATUS_HID:
                footerView.setVisibility(View.GONE);
            case MORE_STATUS_GET:
                loadingMore = false;
                footerView.setVisibility(View.VISIBLE);
                info = res.getString(R.string.loading_more);
                break;
            case MORE_STATUS_ERR:
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                info = res.getString(R.string.get_more_when_lose);
                break;
            case MORE_STATUS_END:
                // END and EMP differ only in the text shown; in both, a footer click does nothing.
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                info = res.getString(R.string.no_more);
                break;
            case MORE_STATUS_EMP:
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                info = res.getString(R.string.content_is_empty);
                break;
            default:
                break;
        }
        ((TextView)footerView).setText(info);
    }
}
