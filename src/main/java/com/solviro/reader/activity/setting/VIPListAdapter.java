/*
 * Shows a shared list of VIP package JSON objects as grid cells and tracks which cell is selected.
 * The list is kept by reference, so the owner changes it and calls notifyDataSetChanged, and
 * getSelectedItem returns the package to pay for.
 */
package com.solviro.reader.activity.setting;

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
 * vip充值页面列表适配器
 */
public class VIPListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<JSONObject> list;
    private Context context;
    // 当前选中的pay项
    private int checkedPosition = 0;

    public VIPListAdapter(Context ct, List<JSONObject> list) {
        context = ct;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

    public JSONObject getSelectedItem() {
        // Example: checkedPosition 2 with two items gives 2 >= 2, so the result is null instead of
        // an out-of-range get.
        return list == null || checkedPosition >= list.size() ? null : list.get(checkedPosition);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? 0 : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_vip, parent, false);
        }
        TextView textView = (TextView)convertView.findViewById(R.id.textView_vip_name);
        // The cell text is desc, a slash, then the integer amount with 元; desc Month with amount
        // 30 reads Month / 30元. The selected state is set in both branches because cells are
        // reused.
        String desc = JsonUtil.getString(list.get(position), "desc");
        String amount = JsonUtil.getInt(list.get(position), "amount") + "元";
        if (textView != null) {
            textView.setText(desc + " / " + amount);
            if (position == checkedPosition) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
        }
        return convertView;
    }
}
