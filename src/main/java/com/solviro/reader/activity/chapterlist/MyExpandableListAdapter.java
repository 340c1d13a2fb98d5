/*
 * Adapts a ChapterProto into an expandable list, with volumes as groups and their chapters as
 * children. Every accessor tolerates a missing ChapterProto by returning 0 or null, so the list
 * can be built before data arrives and filled later through setChapterProto and
 * notifyDataSetChanged. Each chapter row shows its name, show time, paid and red-packet icons, and
 * highlights the chapter equal to currChapterId. The optional isSmall flag and theme change only
 * the layouts and colours used.
 */
package com.solviro.reader.activity.chapterlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.vo.ChapterProto;
import com.solviro.reader.widget.ReadFontView;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Id of the chapter drawn as current, with the indicator colour and the notice text.
	 */
	private int currChapterId;
	private ChapterProto chapterProto;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Selects the compact row and group layouts. It is set only by the four-argument constructor
	 * and is false otherwise.
	 */
	private boolean isSmall;
	/**
	 * When set, it supplies colour resource ids for group backgrounds and titles and for
	 * non-current chapter text.
	 */
	private  ReadFontView.EnumReadTheme theme;
	
	
	public MyExpandableListAdapter(Context context, ChapterProto chapterProto, int currChapterId) {
		this.chapterProto = chapterProto;
		this.currChapterId = currChapterId;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public MyExpandableListAdapter(Context context, ChapterProto chapterProto, int currChapterId,boolean isSmall) {
		this.chapterProto = chapterProto;
		this.currChapterId = currChapterId;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.isSmall=isSmall;
	}
	
	public void setTheme(ReadFontView.EnumReadTheme theme){
		this.theme=theme;
	}

	public int getCurrChapterId() {
		return currChapterId;
	}

	public void setCurrChapterId(int currChapterId) {
		this.currChapterId = currChapterId;
	}
	
	public void setChapterProto(ChapterProto chapterProto){
		this.chapterProto=chapterProto;
	}
	
	public ChapterProto getChapterProto(){
		return this.chapterProto;
	}

	@Override
	public int getGroupCount() {
		// No data means zero groups, so the list renders empty rather than failing.
		return chapterProto != null ? chapterProto.getVolumeCount() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return chapterProto != null && chapterProto.getVolume(groupPosition) != null ? chapterProto.getVolume(groupPosition).getChapterCount() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return chapterProto != null ? chapterProto.getVolume(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return chapterProto != null && chapterProto.getVolume(groupPosition) != null ? chapterProto.getVolume(groupPosition).getChapter(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return chapterProto != null && chapterProto.getVolume(groupPosition) != null ? chapterProto.getVolume(groupPosition).getVolumeId() :0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if(chapterProto != null && chapterProto.getVolume(groupPosition) != null){
			ChapterProto.Chapter chapter = chapterProto.getVolume(groupPosition).getChapter(childPosition);
			if(chapter != null){
				return chapter.getChapterId();
			}
		}
		return 0;
	}

	/**
	 * Ids come from the volume and chapter ids, so they stay tied to the same items after the list
	 * is reversed.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChapterProto.Chapter chapter = (ChapterProto.Chapter) getChild(groupPosition,childPosition);
		ViewHolderChild holderChild;
		// Row views are inflated once and reused. The holder stored in the tag saves repeated
		// findViewById calls on recycled rows.
		if(convertView == null) {
			if(!isSmall){
				convertView = inflater.inflate(R.layout.chapter_view, null);
			}else{
				convertView=inflater.inflate(R.layout.chapter_view_small, null);
			}
			holderChild = new ViewHolderChild();
			holderChild.imageView_vip = (ImageView) convertView.findViewById(R.id.img_chapter_vip);
			holderChild.imageView_hongbao = (ImageView) convertView.findViewById(R.id.img_chapter_hongbao);
			holderChild.imageView_hongbaoDisabled = (ImageView) convertView.findViewById(R.id.img_chapter_hongbao_dis);
			holderChild.textView_name = (TextView) convertView.findViewById(R.id.textView);
			holderChild.textView_notice = (TextView) convertView.findViewById(R.id.text_chapter_current_notice);
			holderChild.textView_showTime=(TextView) convertView.findViewById(R.id.chapter_show_time);
			convertView.setTag(holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}
		// A null chapter leaves a recycled row showing whatever it displayed before.
		if(chapter != null){
			holderChild.imageView_vip.setVisibility(chapter.getFree() ? View.GONE : View.VISIBLE);
			// 红包状态 3 显示红包图标，4 和 5 显示不可用图标
			holderChild.imageView_hongbao.setVisibility(chapter.getHongBao() == 3 ? View.VISIBLE : View.GONE);
			holderChild.imageView_hongbaoDisabled.setVisibility((chapter.getHongBao() == 4 || chapter.getHongBao() == 5) ? View.VISIBLE : View.GONE);
			holderChild.textView_name.setText(chapter.getName());
			holderChild.textView_showTime.setText(chapter.getShowTime());
			
			// The current chapter always uses the indicator colour. Other chapters use the theme's
			// font colour when a theme is set, and chapter_normal otherwise.
			boolean current = chapter.getChapterId() == currChapterId;//current reading
			int resId = current ? R.color.chapter_indicator : R.color.chapter_normal;
			if(theme!=null && !current){
				resId=theme.getFontColor();
			}
			holderChild.textView_name.setTextColor(context.getResources().getColor(resId));
			holderChild.textView_showTime.setTextColor(context.getResources().getColor(resId));
			holderChild.textView_notice.setVisibility(current ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ChapterProto.Volume volume = (ChapterProto.Volume) getGroup(groupPosition);
		// Group views are reused without a holder, so the indicator and title are looked up again
		// on every bind.
		if(convertView==null){
			if(!isSmall){
				convertView = inflater.inflate(R.layout.chapter_volumn_view, null);
			}else{
				convertView = inflater.inflate(R.layout.chapter_volumn_view_small, null);
			}
		}
		ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
		// The arrow tracks the expansion state on every bind, because a recycled view may come
		// from a group in the other state.
		if(isExpanded){
			indicator.setImageResource(R.drawable.chapter_list_indicator_up);
		}else{
			indicator.setImageResource(R.drawable.chapter_list_indicator_down);
		}
		
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		// A missing volume keeps the title text the recycled view already had.
		if(volume != null){
			textView.setText(volume.getTitle());
		}
		// Without a theme, the group keeps the colours from its layout.
		if(theme!=null){
			convertView.setBackgroundColor(context.getResources().getColor(theme.getMenuBgColor()));
			textView.setTextColor(context.getResources().getColor(theme.getMenuTintColor()));
		}
		return convertView;
	}
	
	private static class ViewHolderChild{
		ImageView imageView_vip ,imageView_hongbao,imageView_hongbaoDisabled; 
		TextView  textView_name,textView_notice,textView_showTime;
	}

}
