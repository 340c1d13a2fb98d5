/*
 * Adapts a list of JSON book records to list rows of two kinds. Records whose "group" flag is true
 * become section headers that show their name, and the rest become book rows. Each book row keeps
 * its child views in a ViewCache stored as the row's tag. A recycled row therefore skips the view
 * lookups and only has its text and cover bound again from the record.
 */
package com.solviro.reader.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class BaseHomeAdapter extends ArrayAdapter<JSONObject> {
	protected int resourceItem;
	protected int resourceHeader;
	
	/**
	 * resId is the book row layout and headerResourceId the section header layout; the shorter
	 * constructors pass 0 for whichever one they omit.
	 */
	public BaseHomeAdapter(Context context,int resId,int headerResourceId,List<JSONObject> objects) {
		super(context,resId,objects);
		this.resourceItem = resId;
		this.resourceHeader = headerResourceId;
	}
	
	public BaseHomeAdapter(Context context,int resId,List<JSONObject> objects) {
		this(context,resId,0,objects);
	}
	
	public BaseHomeAdapter(Context context,List<JSONObject> objects) {
		this(context,0,0,objects);
	}
	
	/**
	 * Header rows are type 0 and book rows type 1. With the count of 2 below, the list only hands
	 * a recycled view to a row of the same kind, so the tag cast in setItemView receives a view
	 * that setItemView itself tagged.
	 */
	@Override
	public int getItemViewType(int position){
		return (JsonUtil.getBoolean(getItem(position), "group"))?0:1;
	}
	
	@Override
	public int getViewTypeCount(){
		return 2;
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		return (JsonUtil.getBoolean(getItem(position), "group"))?setGroupView(position, convertView, parent):setItemView(position, convertView, parent);
	}
	
	public View setGroupView(int position,View convertView,ViewGroup parent){
		if(convertView == null){
			// Header views keep no tag cache, so the text view is looked up again on every bind.
			convertView = LayoutInflater.from(getContext()).inflate(resourceHeader, null);
		}
		TextView txt = (TextView) convertView.findViewById(R.id.list_item_schedule_header_textview);
		txt.setText(JsonUtil.getString(getItem(position), "name"));
		return convertView;
	}
	
	public View setItemView(int position,View convertView,ViewGroup parent){
		JSONObject json = getItem(position);
		ViewCache cache;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceItem, null);
			cache = initViewHolder(convertView);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}
		renderContentToViewHolder(cache,json);
		
		return convertView;
	}
	
	public void renderContentToViewHolder(ViewCache viewHolder, JSONObject book) {
		if(viewHolder==null||book==null){
			return;
		}
		String iconUrlSmall = JsonUtil.getString(book, "iconUrlSmall");
		// When image display is turned off in the application, the default cover is shown instead
		// of loading the small icon URL.
		if(ReaderApplication.getInstance().showImage()) {
			ImageLoader.getInstance().displayImage(iconUrlSmall, viewHolder.imageView, ImageLoaderOptUtils.getBookCoverOpt());
		} else {
			viewHolder.imageView.setImageResource(R.drawable.default_cover);
		}
		
		viewHolder.bookName.setText(JsonUtil.getString(book, "name"));
		// The rank badge is hidden for every row this method binds.
		viewHolder.rankCountBg.setVisibility(View.INVISIBLE);
		viewHolder.introduce.setText(JsonUtil.getString(book, "introduce"));
		viewHolder.bookAuthor.setText("作者：" + JsonUtil.getString(book, "author"));
		String updateTimeStr = JsonUtil.getString(book, "updateTimeStr");
		if(StringUtil.strNotNull(updateTimeStr)) {
			// Keeps only the characters at indexes 5 through 15 of the update time string, an
			// 11-character slice.
			viewHolder.updateTime.setText(updateTimeStr.substring(5, 16));
		} else {
			viewHolder.updateTime.setText("");
		}
	}

	public static final class ViewCache {
		public ImageView imageView;
		/**
		 * initViewHolder below does not assign this field.
		 */
		public ImageView delText;
		public TextView bookName;
		public TextView introduce;
		public TextView bookAuthor;
		public TextView updateTime;
		public TextView rankCountBg;
		public TextView progressText;
		public ImageView titleIconStatus;
		public ImageView titleIconArrow;
		public TextView notifyNum;
		public ImageView limitFree;
	}

	/**
	 * Any view missing from the inflated layout leaves its ViewCache field null, because
	 * findViewById returns null for an absent id.
	 */
	public ViewCache initViewHolder(View convertView) {
		ViewCache newView = new ViewCache();
		//书
		newView.imageView = ((ImageView)convertView.findViewById(R.id.book_img));
		newView.bookName = ((TextView)convertView.findViewById(R.id.book_name));
		newView.introduce = ((TextView)convertView.findViewById(R.id.introduce));
		newView.bookAuthor = ((TextView) convertView.findViewById(R.id.author));
		newView.updateTime = ((TextView) convertView.findViewById(R.id.update_time));
		newView.titleIconArrow = ((ImageView) convertView.findViewById(R.id.title_icon_arrow));
		newView.titleIconStatus = ((ImageView) convertView.findViewById(R.id.title_icon_status));
		newView.rankCountBg = ((TextView) convertView.findViewById(R.id.rank_count_bg));
		newView.notifyNum = ((TextView) convertView.findViewById(R.id.notify_num));
		newView.progressText = (TextView) convertView.findViewById(R.id.progress_number);
		newView.limitFree = (ImageView) convertView.findViewById(R.id.limit_free);
		return newView;
	}
}
