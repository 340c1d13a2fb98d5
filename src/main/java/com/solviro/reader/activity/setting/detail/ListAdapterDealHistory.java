/*
 * Shows purchase history rows from a caller-owned JSON list: the book name wrapped in title
 * brackets and the amount spent followed by the money unit. Views are recycled through a static
 * ViewHolder kept in each row's tag.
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

public class ListAdapterDealHistory extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<JSONObject> jsonList;

	public ListAdapterDealHistory(Context context, List<JSONObject> jsonList) {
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
		// Unlike the other adapters in this package, the id here is the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_deal_history, parent, false);
			viewHolder.textView_name = (TextView) convertView.findViewById(R.id.textView_deal_history_book_name);
			viewHolder.textView_consume = (TextView) convertView.findViewById(R.id.textView_deal_history_consume);
			convertView.setTag(viewHolder);
		} else {
			
			viewHolder = (ViewHolder)convertView.getTag();
		}
		String bookName = JsonUtil.getString(jsonList.get(position), "bookName");
		// Brackets are added only when the name does not already start with one, so "《Tale》" stays
		// as it is and "Tale" becomes "《Tale》"; a null name is passed on unchanged.
		if(bookName != null && !bookName.startsWith("《"))
		    bookName = String.format("《%s》", bookName);
		viewHolder.textView_name.setText(bookName);
		// The amount is read as text under "consume" and printed as received.
		final String consumeStr = JsonUtil.getString(jsonList.get(position), "consume");
        viewHolder.textView_consume.setText(String.format("%s"+ context.getString(R.string.money_unit_solviro)
        		, consumeStr));
        return convertView;
	}
	
	
	static class ViewHolder {
		TextView textView_name, textView_consume;
	}

}
