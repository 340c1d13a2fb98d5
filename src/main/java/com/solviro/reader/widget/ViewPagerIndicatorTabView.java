/*
 * A tab strip for a ViewPager. It inflates a layout holding an UnderlinePageIndicator and a
 * container, then builds one equal-width TextView for each adapter page, labelled from the given
 * titles, and highlights the selected tab. Selection stays in sync both ways: a tab click sets the
 * pager item and recolours the tabs, and because the view registers as a page-change listener,
 * swiping updates position and recolours them too. Each colour setter stores its colour and
 * repaints at the current position. setData does nothing unless the pager already has an adapter.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicatorTabView extends LinearLayout implements ViewPager.OnPageChangeListener{
	private UnderlinePageIndicator indicator;
	private LinearLayout container;
	private List<TextView> textViews;
	private List<CharSequence> titles;
	private int textColorSelected = 0xFF20BCE8;
	private int textColorDefault = 0xFF000000;
	private int textSelectedBG = 0x00000000;
	private int textDefaultBG = 0x00000000;
	/**
	 * Index of the highlighted tab. setData and onPageSelected update it, and the colour setters
	 * read it to repaint.
	 */
	private int position = 0;
	
	public ViewPagerIndicatorTabView(Context context) {
        super(context);
        init(context);
    }

    public ViewPagerIndicatorTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context){
    	// Inflating with this view as root attaches the layout's children directly under this
    	// LinearLayout.
    	LayoutInflater.from(context).inflate(R.layout.layout_view_pager_indicator_tab, this);
    	indicator = (UnderlinePageIndicator)findViewById(R.id.line_indicator);
    	container = (LinearLayout)findViewById(R.id.container);
    }
    
    public void setData(final ViewPager viewPager){
    	setData(viewPager, null);
    }
    
    public void setData(final ViewPager viewPager, int position){
    	setData(viewPager, null, position);
    }
    
    public void setData(final ViewPager viewPager, List<CharSequence> titles){
    	setData(viewPager, titles, 0);
    }
    
    public void setData(final ViewPager viewPager, List<CharSequence> titles, final int position){
    	// Without an adapter there is no page count to build tabs from, so the method returns
    	// early.
    	if(viewPager == null || indicator == null || viewPager.getAdapter() == null) return;
    	
    	this.titles = titles;
    	this.position = position;
    	PagerAdapter pagerAdapter = viewPager.getAdapter();
    	// Tabs use 16 dp text. With null or empty titles, generateTextViews returns null, so no
    	// tabs are added, but the pager and underline indicator are still connected below.
    	textViews = generateTextViews(titles, pagerAdapter.getCount(), 16, 0xFF000000);
    	if(textViews != null){
    		setTextColor(0, textViews);//开始时初始化颜色（默认为第一个）
    		
    		for(int i=0; i<textViews.size(); i++){
    			// The loop index is copied to a final local so that each anonymous listener keeps
    			// its own page number.
    			final int selected = i;
    			TextView textView = textViews.get(i);
    			textView.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					viewPager.setCurrentItem(selected);
    					// The colour changes at once on click; onPageSelected repaints again when
    					// the page actually changes.
    					setTextColor(selected, textViews);//点击时改变颜色
    				}
    			});
    			container.addView(textView);
    		}
    	}
    	
    	// The listener is registered before setCurrentItem, so a page change caused by that call
    	// reaches onPageSelected and moves the highlight to position.
    	viewPager.addOnPageChangeListener(this);
    	viewPager.setCurrentItem(position);
    	indicator.setViewPager(viewPager, position);
    	indicator.setFades(false);
    	indicator.setSelectedColor(textColorSelected);
    }
    
    public void setTextColorSelected(int color){
    	textColorSelected = color;
    	// Repaints straight away so the new colour shows; before setData has built tabs,
    	// setTextColor returns on the null list.
    	setTextColor(position,textViews);
    }
    
    public void setTextColorDefault(int color){
    	textColorDefault = color;
    	setTextColor(position,textViews);
    }
    
    public void setTextDefaultBGColor(int color){
    	textDefaultBG = color;
    	setTextColor(position,textViews);
    }
    
    public void setTextSelectedBGColor(int color){
    	textSelectedBG = color;
    	setTextColor(position,textViews);
    }
    
    public void setIndicatorSelectedColor(int color){
    	indicator.setSelectedColor(color);
    }
    
    public void onPageScrollStateChanged(int state) {}
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    public void onPageSelected(int position) {
    	this.position = position;
    	setTextColor(position, this.textViews);
    }
    
    private void setTextColor(int position, List<TextView> textViews){
    	if(textViews == null) return;
    	
    	for(int i=0; i<textViews.size(); i++){
    		// The selected tab gets the selected text and background colours and every other tab
    		// gets the defaults; both background defaults have alpha 0, so they are fully
    		// transparent.
    		textViews.get(i).setTextColor(position == i ? textColorSelected : textColorDefault);
    		textViews.get(i).setBackgroundColor(position == i ? textSelectedBG : textDefaultBG);
    	}
    }
    
    
    private List<TextView> generateTextViews(List<CharSequence> titles, int count, int textsize, int color){
    	List<TextView> textViews = new ArrayList<TextView>();
    	// Without titles no tabs are built, and setData and setTextColor both handle the null
    	// result.
    	if(titles == null || titles.size() == 0){
    		return null;
    	}
    	
    	// One tab is made per adapter page, and pages beyond the titles list get the placeholder
    	// "标题". For example, with a count of 3 and 2 titles, the third tab shows the placeholder.
    	for(int i=0; i<count; i++){
    		TextView tv = new TextView(getContext());
    		tv.setGravity(Gravity.CENTER);
    		// A width of 0 with weight 1 splits the container's width equally among the tabs.
    		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    		linearParams.weight = 1;
    		tv.setLayoutParams(linearParams);
    		if(i >= titles.size()){
    			tv.setText("标题");
    		}else{
    			tv.setText(titles.get(i));
    		}
    		// The size is converted from dp here and passed as pixels, so setTextSize applies no
    		// further scaling.
    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(textsize));
    		tv.setTextColor(color);
    		textViews.add(tv);
    	}
    	return textViews;
    }
    
    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 16 dp at density
        // 1.33 gives 21.28 + 0.5 = 21.78, which becomes 21.
        return (int) (dpValue * scale + 0.5f);
   }
}
