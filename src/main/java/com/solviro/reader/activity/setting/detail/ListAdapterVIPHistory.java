/*
 * Shows VIP purchase rows from a caller-owned JSON list: the days gained, the price paid and the
 * payment time. Views are recycled through a ViewHolder kept in each row's tag.
 */
package com.solviro.reader.activity.setting.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class ListAdapterVIPHistory extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<JSONObject> jsonList;

	public ListAdapterVIPHistory(Context context, List<JSONObject> jsonList) {
		super();
		this.context = context;
		this.jsonList = jsonList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is shown as empty instead of failing.
		return jsonList == null ? 0 : jsonList.size();
	}

	@Override
	public Object getItem(int position) {
		return jsonList == null ? null : jsonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.list_item_vip_history, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textView_day = (TextView) convertView.findViewById(R.id.text_day);
			viewHolder.textView_consume = (TextView) convertView.findViewById(R.id.text_consume);
			viewHolder.textView_time = (TextView) convertView.findViewById(R.id.text_create_time);
			convertView.setTag(viewHolder);
		} else {
			
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final JSONObject orderJson = jsonList.get(position);
		// The time comes from "payTime" rather than "createTime".
		final String createTime = JsonUtil.getString(orderJson, "payTime");
		final String day = JsonUtil.getString(orderJson, "day");
		final String price = JsonUtil.getString(orderJson, "price");
		// The signs are added as text, not computed: day "30" shows "+30", and price "15" shows
		// "-15" followed by the unit.
		viewHolder.textView_day.setText(String.format("+%s", day));
        viewHolder.textView_time.setText(createTime);
        viewHolder.textView_consume.setText(String.format("-%s" + context.getString(R.string.money_unit_solviro), price));
        return convertView;
	}
	
	private class ViewHolder {
		TextView textView_day, textView_consume, textView_time;
	}
}
