/*
 * Shows the account totals per consume type for a date range, with an item click that opens a
 * detail screen. onCreateView inflates the list, wires the date fields and search button, and
 * starts a first search. search builds a request URL from the two date fields and runs a
 * StringSyncThread. Its reply comes back through handleMessage as REQUEST_SEARCH, which turns each
 * key of "data" into a type/count row in jsonList, sorts the rows and refreshes
 * BalanceOrderAdapter. The isSearching flag is shared by search and handleMessage, and beginDate
 * and endDate carry the range of the last good reply to the detail screen.
 */
package com.solviro.reader.activity.setting.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumConsumeType;
import com.solviro.reader.util.CommonUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.view.CalendarPopupWindow;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DealCheckFragment extends BaseNetListFragment {

    /**
     * Passed to the thread as the reply code and matched against msg.what in handleMessage.
     */
    private final int REQUEST_SEARCH = 100;

    private Activity mActivity;
    private StringSyncThread searchSyncThread;

    private Button searchButton;
    private TextView startDateTextView;
    private TextView endDateTextView;

    private CalendarPopupWindow calendarPopupWindow;

    /**
     * Set by search and cleared only when a REQUEST_SEARCH reply is handled. While it is true,
     * further searches return at once, so requests never overlap.
     */
    private boolean isSearching = false;

    /**
     * Range of the last reply whose "result" was true, read from the date fields when that reply
     * is handled. Null until then, and sent as extras on item click.
     */
    private String beginDate;
    private String endDate;

    private CommonUtils commonUtils = new CommonUtils();

    public DealCheckFragment() {
        super();
    }

    /**
     * Kept from onCreateView so BalanceOrderAdapter can inflate its rows.
     */
    private LayoutInflater inflater;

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
        // Stops a pending search so no reply is handled for a destroyed fragment.
        cancelThread(searchSyncThread);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListViewStyle(STYLE_LIGHT_BROWN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_container_no_pull, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);

        this.inflater = inflater;
        // setupViews must come before setupListeners and search, since both use the views and
        // default dates it sets.
        setupViews();
        setupListeners();
        view.setBackgroundResource(R.color.common_bg_2);

        // The first load uses the default month range set in setupViews and does not clear
        // jsonList.
        search(false);

        return view;
    }

    private void setupViews() {
        listView.setFooterDividersEnabled(true);

        // These views are looked up in the host activity's layout, not the fragment's, so the
        // activity must hold them before onCreateView runs.
        searchButton = (Button) mActivity.findViewById(R.id.btn_search);
        startDateTextView = (TextView) mActivity.findViewById(R.id.text_date_start);
        endDateTextView = (TextView) mActivity.findViewById(R.id.text_date_end);

        listAdapter = new BalanceOrderAdapter(getActivity(), R.layout.deal_check_item_view, jsonList);
        listView.setAdapter(listAdapter);

        // Default range: first day of the current month to today
        Calendar calendar = Calendar.getInstance();
        // Month is zero-based in Calendar, hence +1. On day 7 of the third month this gives
        // year-03-01 and year-03-07.
        String start = String.format("%d-%02d-01", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        String end = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        startDateTextView.setText(start);
        endDateTextView.setText(end);
    }

    private void setupListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(true);
            }
        });

        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One popup is shared by both date fields, so each click installs its own listener
                // before show. Otherwise a pick would land in the field clicked last time.
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {
                    @Override
                    public void onCalendarSelect(String date) {
                        boolean lessThanToday = checkDate(date);
                        if (lessThanToday == true) {
                            // Both dates are taken at midnight, so a start equal to the end date
                            // is accepted and only a later one is refused.
                            boolean start = getTimeInMillisFromString(date) > getTimeInMillisFromString(endDateTextView.getText().toString().trim());
                            if (start == true) {
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), "起始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                startDateTextView.setText(date);
                            }
                        } else {
                            if (isAdded()) {
                                Toast.makeText(getActivity(), "起始日期不能大于今天", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // The popup opens over the whole window with the field's current date preselected.
                getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), startDateTextView.getText().toString());
            }
        });
        endDateTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {
                    @Override
                    public void onCalendarSelect(String date) {
                        boolean lessThanToday = checkDate(date);
                        if (lessThanToday == true) {
                            // Mirrors the start check: an end equal to the start date is accepted,
                            // an earlier one is refused.
                            boolean start = getTimeInMillisFromString(date) < getTimeInMillisFromString(startDateTextView.getText().toString().trim());
                            if (start == true) {
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), "结束日期不能小于起始日期", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                endDateTextView.setText(date);
                            }
                        } else {
                            if (isAdded()) {
                                Toast.makeText(getActivity(), "结束日期不能大于今天", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), endDateTextView.getText().toString());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the JSONObjects in jsonList. The range sent is that of the last good
                // reply, not what the date fields show now.
                JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("bookId", JsonUtil.getString(jsonObject, "bookId"));
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.setClass(mActivity, DealCheckActivity.class);
                mActivity.startActivity(intent);
            }

        });
    }

    /**
     * Returns false for any day after today. The selected day is taken at its midnight and
     * measured against the current moment, so today passes.
     */
    public boolean checkDate(String date) {
        Calendar calendar = Calendar.getInstance();
        long currTime = calendar.getTimeInMillis();

        long selectTime = getTimeInMillisFromString(date);
        return selectTime <= currTime;
    }

    public long getTimeInMillisFromString(String date) {
        Calendar calendar = Calendar.getInstance();
        // Expects three dash-separated numbers, year-month-day. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and a part that is not a number throws
        // NumberFormatException.
        String[] arr = date.split("-");
        int year = Integer.parseInt(arr[0]);
        int month = Integer.parseInt(arr[1]);
        int day = Integer.parseInt(arr[2]);
        // Calendar months are zero-based, so a month part of "03" is set as 2. The time of day is
        // cleared to midnight, so two calls for the same day give the same value.
        calendar.clear();
        calendar.set(year, month - 1, day);

        return calendar.getTimeInMillis();
    }

    /**
     * Built lazily on first use and then reused by both date fields.
     */
    private CalendarPopupWindow getCalendarPopupWindow() {
        if (calendarPopupWindow == null) {
            calendarPopupWindow = new CalendarPopupWindow(mActivity);
        }

        return calendarPopupWindow;
    }

    public void alert(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getRelUrl() {
        // search builds its own URL through getSearchUrl and does not use this value.
        return null;
    }

    private String getSearchUrl(String startDate, String endDate) {

        // Dates are placed in the query as typed in the fields, without URL encoding.
        return String.format("/money/pay/history?begindate=%s&enddate=%s", startDate, endDate);
    }

    public void search(boolean needClear) {
        // Checked before isSearching is set, so an offline attempt leaves no state to reset.
        if (!isNetworkConnected()) {
            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Because of short-circuit evaluation, the double-click check runs even while a search is
        // pending.
        if (commonUtils.isFastDoubleClick() || isSearching) {
            return;
        }

        isSearching = true;
        if (loadingView != null && showLoading()) {
            loadingView.setVisibility(View.VISIBLE);
        }

        String startDate = startDateTextView.getText().toString().trim();
        String endDate = endDateTextView.getText().toString().trim();

        // Button searches pass true so new rows replace the old ones. The list is emptied now, but
        // the adapter is only told once the reply arrives.
        if (needClear) {
            jsonList.clear();
        }

        searchSyncThread = new StringSyncThread(handler, getSearchUrl(startDate, endDate), REQUEST_SEARCH);
        searchSyncThread.execute();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After destruction the reply is dropped. isSearching stays true, which no longer matters.
        if (onDestory) {
            return false;
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }

        switch (msg.what) {
            case REQUEST_SEARCH: {
                listView.setVisibility(View.VISIBLE);

                String str = (String) msg.obj;
                LogUtil.logd("handleMessage", str);

                JSONObject json = JsonUtil.getJSONObject(str);
                boolean result = JsonUtil.getBoolean(json, "result");
                // When "result" is not true, the old range and rows are kept, apart from any
                // clearing done by search, and a toast reports the failure.
                if (result) {
                    beginDate = startDateTextView.getText().toString().trim();
                    endDate = endDateTextView.getText().toString().trim();
                    JSONObject dataObject = JsonUtil.getJSONObject(json, "data");
                    try {
                        // Each key of "data" is a consume type, its value the amount
                        if (dataObject != null) {
                            // The key order of a JSONObject is not defined, which is why the rows
                            // are sorted afterwards.
                            Iterator<String> it = dataObject.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                JSONObject tempObj = new JSONObject();
                                LogUtil.logd("tempObj.key", key);
                                tempObj.put("type", key);
                                // The value is stored as it came. The adapter reads it back with
                                // JsonUtil.getInt.
                                tempObj.put("count", dataObject.get(key));
                                jsonList.add(tempObj);
                            }
                        }

                        // Sorts by plain string order of the type key, so "10" sorts before "2". A
                        // row without "type" compares as equal.
                        Collections.sort(jsonList, new Comparator<JSONObject>() {

                            @Override
                            public int compare(JSONObject obj1, JSONObject obj2) {
                                int ret = 0;
                                try {
                                    String strObj1 = obj1.getString("type");
                                    String strObj2 = obj2.getString("type");
                                    ret = strObj1.compareTo(strObj2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return ret;
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs on success and failure alike, so a cleared list is redrawn and isSearching
                // is always reset for this reply.
                listAdapter.notifyDataSetChanged();
                isSearching = false;
                break;
            }
        }

        return true;
    }

    /**
     * Draws one type/count row from jsonList, using the fragment's inflater and resources, so it
     * only works while bound to this fragment.
     */
    public class BalanceOrderAdapter extends BaseHomeAdapter {

        public BalanceOrderAdapter(Context context, int resourceItem, List<JSONObject> data) {
            super(context, resourceItem, 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewCache holder;
            JSONObject dataObj = getItem(position);
            if (convertView == null) {
                // Inflated with no parent, and cached in a ViewCache so recycled rows skip
                // findViewById.
                convertView = DealCheckFragment.this.inflater.inflate(resourceItem, null);

                holder = new ViewCache();

                holder.typeTextView = (TextView) convertView.findViewById(R.id.text_deal_type);
                holder.countTextView = (TextView) convertView.findViewById(R.id.text_deal_count);

                convertView.setTag(holder);
            } else {
                holder = (ViewCache) convertView.getTag();
            }

            try {
                // An unknown type gives null here and is shown as blank text below.
                EnumConsumeType type = EnumConsumeType.getEnumConsumeType(dataObj.getString("type"));

                String countStr = "";
                int countColorResId;
                int count = JsonUtil.getInt(dataObj, "count");
                // A count of 5 shows "+5" in orange, -3 shows "-3" in green, and 0 shows empty
                // text in gray.
                if (count > 0) {
                    countStr = String.format("+%d", count);
                    countColorResId = R.color.order_text_orange;
                } else if (count < 0) {
                    countStr = String.format("%d", count);
                    countColorResId = R.color.order_text_green;
                } else {
                    countColorResId = R.color.order_text_gray;
                }

                // The text is set on every call, so a recycled row never keeps an earlier row's
                // description.
                if (type != null) {
                    String desc = type.getDesc();
                    holder.typeTextView.setText(String.format("%s", desc));
                } else {
                    holder.typeTextView.setText("");
                }

                holder.countTextView.setText(countStr);
                holder.countTextView.setTextColor(DealCheckFragment.this.getResources().getColor(countColorResId));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Stored as the row view's tag. The two TextViews are reached directly from the enclosing
         * adapter.
         */
        public final class ViewCache {

            private TextView typeTextView;

            private TextView countTextView;

        }
    }

}
