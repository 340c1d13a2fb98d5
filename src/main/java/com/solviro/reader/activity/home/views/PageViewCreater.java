/*
 * Fills a caller-supplied LinearLayout with one view per shelf, each built by ShelfViewCreater
 * from the shelf's layoutId, and puts a divider after each view. It returns that same container,
 * or null when no container was given.
 */
package com.solviro.reader.activity.home.views;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sydevex.reader.R;
import com.solviro.reader.util.BaseShelf;

import java.util.List;

public class PageViewCreater {
	
	private List<BaseShelf> shelves;
	private FragmentActivity activity;
	private ShelfViewCreater$ShelfViewClickListener clickListener;
	private LinearLayout container;
	
	public PageViewCreater(FragmentActivity activity, List<BaseShelf> shelves, 
			LinearLayout container, ShelfViewCreater$ShelfViewClickListener clickListener) {
		this.activity = activity;
		this.shelves = shelves;
		this.clickListener = clickListener;
		this.container = container;
	}
	
	public View createView(){
		// Delegates with a null FragmentManager, which is only handed on to each ShelfViewCreater.
		return createView(null);
	}
	
	public View createView(FragmentManager manager){
		View view = null;
		if (container == null) {
			return view;
		}
		view = container;
		if(shelves!=null&&shelves.size()>0){
			View childView = null;
			LayoutInflater inflater = LayoutInflater.from(activity);
			View dividerView = null;
			for(BaseShelf shelf : shelves){
				// An unknown layoutId makes getEnum return null, and the shelf builder then
				// returns null, so neither that shelf nor its divider is added.
				childView = new ShelfViewCreater(activity, shelf,  ShelfViewCreater.EnumShelfLayoutType.getEnum(shelf.layoutId), clickListener, manager).createView();
				dividerView = inflater.inflate(R.layout.layout_home_list_divider, null);
				if(childView != null){
					container.addView(childView);
					container.addView(dividerView);
				}
			}
			// drop the trailing divider
			int count = container.getChildCount();
			if(count>1){
				container.removeViewAt(count-1);
			}
		}
		
		return view;
	}
	
}
