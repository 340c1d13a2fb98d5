/*
 * Lists a book's donations from JSON objects, one reused row per entry, filling in the user name,
 * gift text, message and time. giftText is shared with DonateDialogView, so the list and the
 * single-donation dialog word a gift the same way.
 */
package com.solviro.reader.activity.donate;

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

/**
 * The donations of a book: who, which gift and how many, their words and when.
 */
public class DonateAdapter extends BaseAdapter {

	private final Context context;
	private final List<JSONObject> list;

	public DonateAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled: a row is inflated only when none is passed in for reuse, and
			// every field is set again below, so no text from an earlier entry stays.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_donate, parent, false);
		}
		JSONObject json = list.get(position);
		((TextView) convertView.findViewById(R.id.donate_user)).setText(JsonUtil.getString(json, "userName"));
		((TextView) convertView.findViewById(R.id.donate_gift)).setText(giftText(context, json));
		((TextView) convertView.findViewById(R.id.donate_content)).setText(JsonUtil.getString(json, "content"));
		((TextView) convertView.findViewById(R.id.donate_time)).setText(JsonUtil.getString(json, "createTime"));
		return convertView;
	}

	/** "打赏了 鲜花×2": the gift named by the entry's type and its count. */
	static String giftText(Context context, JSONObject json) {
		String[] types = context.getResources().getStringArray(R.array.donate_types);
		int type = JsonUtil.getInt(json, "type");
		// The entry's type indexes the donate_types array, and a type outside it falls back to the
		// first gift; for example, type 7 with four gifts shows types[0].
		String gift = type >= 0 && type < types.length ? types[type] : types[0];
		return "打赏了 " + gift + "×" + JsonUtil.getInt(json, "count");
	}
}
