/*
 * Builds one home page by appending a view for each shelf to a LinearLayout supplied by the
 * caller, with divider views between them. The shelf views come from a single ShelfViewCreator,
 * made in the constructor with the click listener.
 */
package com.solviro.reader.activity.home.views;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solviro.reader.R;
import com.solviro.reader.util.BaseShelf;

import java.util.List;

/**
 * 生成页的主view
 * 
 */
public class PageViewCreator {
	private List<BaseShelf> mShelfList;
	private FragmentActivity mContext;
	/**
	 * 页的根view
	 */
	private LinearLayout mRootView;
	/**
	 * 货架方块的点击事件
	 */
	private ShelfViewCreator.ShelfViewClickListener mShelfViewClickListner;
	private ShelfViewCreator shelfViewCreator;
	
	public PageViewCreator (FragmentActivity c, List<BaseShelf> shelfList, LinearLayout rootView, ShelfViewCreator.ShelfViewClickListener shelfViewClickListner) {
		mContext = c;
		mShelfList = shelfList;
		mShelfViewClickListner = shelfViewClickListner;
		mRootView = rootView;
		shelfViewCreator = new ShelfViewCreator(mContext, mShelfViewClickListner);
	}
	
	/**
	 * 创建页
	 * @return 页view
	 */
	public View createView() {
		LinearLayout rView = null;
		if (mRootView != null) {
			if (shelfViewCreator != null) {
				// Lets the shelf creator release what it held from an earlier build before any new
				// shelf views are made.
				shelfViewCreator.onDestroy();
			}
			int shelfSize = mShelfList != null ? mShelfList.size() : 0;
			if (mShelfList != null && shelfSize > 0) {
				//进行货架的循环创建
				for (BaseShelf shelf : mShelfList) {
					// The shelf's layoutId selects the layout type. When this returns null, the
					// shelf and its divider are not added.
					View sView = shelfViewCreator.createView(shelf, ShelfViewCreator.EnumShelfLayoutType.getEnum(shelf.layoutId));
					View divider = LayoutInflater.from(mContext).inflate(R.layout.layout_home_list_divider, null);
					if (sView != null) {
						mRootView.addView(sView);
						mRootView.addView(divider);
					}
				}
				
				// Removes the trailing divider. Starting from an empty root, two shelves give
				// shelf, divider, shelf, divider (four children), and removing index 3 leaves
				// three.
				if (mRootView.getChildCount() > 1) {
					mRootView.removeViewAt(mRootView.getChildCount() - 1);
				}
			}
			// The root is returned even when the shelf list is null or empty. Only a null root
			// gives a null result.
			rView = mRootView;
		}
		
		return rView;
	}
}
