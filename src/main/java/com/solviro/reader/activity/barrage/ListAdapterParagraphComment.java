/*
 * Supplies the list rows for the comments on a paragraph, one row per Barrage showing the author's
 * name, time, text with emoticons and icon. It reads the list it was given on each call, so the
 * owning screen changes that list and calls notifyDataSetChanged to redraw. Row views are
 * recycled, with a ViewHolder kept in each view's tag.
 */
package com.solviro.reader.activity.barrage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.model.domain.Barrage;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListAdapterParagraphComment extends BaseAdapter {
    /**
     * 吐槽信息
     */
    private List<Barrage> barrageList;
    private LayoutInflater inflater;
    private Context context;

    public ListAdapterParagraphComment(Context context, List<Barrage> barrageList){
        this.context = context;
        this.barrageList = barrageList;
        inflater  = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports no rows.
        return barrageList == null ? 0 : barrageList.size();
    }

    @Override
    public Object getItem(int position) {
        return barrageList == null ? null : barrageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views looked up once. A recycled row gets them back
        // from its tag.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.list_item_paragraph_comment,parent,false);
            holder = new ViewHolder();

            holder.userIcon = (ImageView) convertView.findViewById(R.id.author_head);
            holder.userName = (TextView)convertView.findViewById(R.id.user_name);
            holder.time = (TextView)convertView.findViewById(R.id.time);
            holder.comment = (TextView)convertView.findViewById(R.id.review_summary);
            holder.author = (ImageView)convertView.findViewById(R.id.author_icon);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        Barrage barrage = barrageList.get(position);

        if (barrage != null) {
            holder.userName.setText(barrage.userName);
            holder.time.setText(barrage.showTime);
            // The text becomes a spannable with emoticon codes replaced, using the context given
            // to the constructor.
            holder.comment.setText(EnumEmoticon.textToEmotion(barrage.content, context), TextView.BufferType.SPANNABLE);

            String icon = barrage.iconUrlSmall;
            // Icons that are empty or do not start with "http" get the image domain in front. So
            // "u/5.png" becomes the domain followed by "u/5.png", while a full https address stays
            // as it is.
            if (!StringUtil.strNotNull(icon) || !icon.startsWith("http")) {
                icon = Constants.IMG_SERVER_DOMAIN + icon;
            }
            ImageLoader.getInstance().displayImage(icon, holder.userIcon, ImageLoaderOptUtils.getHeaderOpt());

        }

        return convertView;
    }

    private static class ViewHolder {
        public ImageView author;//作者标志
        public ImageView userIcon;
        public TextView userName;
        public TextView time;
        public TextView comment;
    }
}
