/*
 * Binds category JSON objects to rows of the given layout. Each row shows the name field, the
 * value field inside a count label, and up to three small cover images taken from the list array.
 * Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip findViewById.
 */
package com.solviro.reader.activity.home.sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortAdapter extends ArrayAdapter<JSONObject> {
    private int resourceId;

    public SortAdapter(Context context, int textViewResourceId, List<JSONObject> objects) {
        super(context, textViewResourceId, objects);
        // The resource id is kept because getView inflates it itself instead of using
        // ArrayAdapter's default text binding.
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject jsonObject = getItem(position);
        View view = null;
        ViewHolder viewHolder;
        // A null convertView means no row can be recycled, so a new one is inflated with parent
        // for layout params but not attached to it. Otherwise the holder stored in the row's tag
        // is reused.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView_cover1 = (ImageView) view.findViewById(R.id.imageView_sort_cover_1);
            viewHolder.imageView_cover2 = (ImageView) view.findViewById(R.id.imageView_sort_cover_2);
            viewHolder.imageView_cover3 = (ImageView) view.findViewById(R.id.imageView_sort_cover_3);
            viewHolder.textView_sort = (TextView) view.findViewById(R.id.name);
            viewHolder.textView_count = (TextView) view.findViewById(R.id.number);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.textView_sort.setText(JsonUtil.getString(jsonObject, "name"));
        // The count text is the raw value field with fixed text before and after it, so a value of
        // 12 is shown with 12 between them.
        viewHolder.textView_count.setText("共" + JsonUtil.getString(jsonObject, "value") + "册");
        JSONArray jsonAry = JsonUtil.getJSONArray(jsonObject, "list");
        // The three cover slots are filled from the first entries of list, repeating the last URL
        // when there are fewer than three. One entry fills all three slots; with two entries the
        // second fills slots two and three; with three, each slot gets its own. A missing or empty
        // array, or one with more than three entries, matches no branch, and no image is requested
        // in this call.
        if (jsonAry != null && jsonAry.length() > 0) {
            int count = jsonAry.length();
            if (count == 1) {
                String url1 = JsonUtil.getString(JsonUtil.getJSONObject(jsonAry, 0), "iconUrlSmall");
                ImageLoader.getInstance().displayImage(url1, viewHolder.imageView_cover1, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url1, viewHolder.imageView_cover2, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url1, viewHolder.imageView_cover3, ImageLoaderOptUtils.getBookCoverOpt());
            } else if (count == 2) {
                String url1 = JsonUtil.getString(JsonUtil.getJSONObject(jsonAry, 0), "iconUrlSmall");
                String url2 = JsonUtil.getString(JsonUtil.getJSONObject(jsonAry, 1), "iconUrlSmall");
                ImageLoader.getInstance().displayImage(url1, viewHolder.imageView_cover1, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url2, viewHolder.imageView_cover2, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url2, viewHolder.imageView_cover3, ImageLoaderOptUtils.getBookCoverOpt());
            } else if (count == 3) {
                String url1 = JsonUtil.getString(JsonUtil.getJSONObject(jsonAry, 0), "iconUrlSmall");
                String url2 = JsonUtil.getString(JsonUtil.getJSONObject(jsonAry, 1), "iconUrlSmall");
                String url3 = JsonUtil.getString(JsonUtil.getJSONObject(jsonAry, 2), "iconUrlSmall");
                ImageLoader.getInstance().displayImage(url1, viewHolder.imageView_cover1, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url2, viewHolder.imageView_cover2, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url3, viewHolder.imageView_cover3, ImageLoaderOptUtils.getBookCoverOpt());
            }
        }
        return view;
    }


    /**
     * Holds a row's five child views, so each getView only rebinds data.
     */
    private class ViewHolder {
        ImageView imageView_cover1, imageView_cover2, imageView_cover3;
        TextView textView_sort, textView_count;
    }
}
