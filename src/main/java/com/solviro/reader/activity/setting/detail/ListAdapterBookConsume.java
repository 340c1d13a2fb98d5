/*
 * Shows book consumption records from a caller-owned list of JSON objects. Each row shows the
 * chapter name in title brackets, the create time, and the price followed by the money unit. Rows
 * reuse recycled views through a ViewHolder kept in each row's tag.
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

public class ListAdapterBookConsume extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<JSONObject> jsonList;

	public ListAdapterBookConsume(Context context, List<JSONObject> jsonList) {
		super();
		this.context = context;
		// Keeps the caller's list object itself, so changes to it show up after
		// notifyDataSetChanged.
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
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.list_item_book_consume_detail, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textView_name = (TextView) convertView.findViewById(R.id.textView_detail_book_name);
			viewHolder.textView_consume = (TextView) convertView.findViewById(R.id.textView_detail_consume);
			viewHolder.textView_time = (TextView) convertView.findViewById(R.id.textView_detail_create_time);
			convertView.setTag(viewHolder);
		} else {
			
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final JSONObject orderJson = jsonList.get(position);
		final String createTime = JsonUtil.getString(orderJson, "createTime");
		final String chapterName = JsonUtil.getString(orderJson, "chapterName");
		final String consumeStr = JsonUtil.getString(orderJson, "price");
        viewHolder.textView_name.setText(String.format("《%s》", chapterName));
        viewHolder.textView_time.setText(createTime);
        // The unit string is joined onto the format, and the price text is printed exactly as
        // received, with no sign or rounding added.
        viewHolder.textView_consume.setText(String.format("%s" + context.getResources().getString(R.string.money_unit_solviro) 
        		, consumeStr));
        return convertView;
	}
	
	private class ViewHolder {
		TextView textView_name, textView_consume, textView_time;
	}
}
