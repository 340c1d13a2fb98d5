/*
 * Shows consumption history in two swipeable tabs, chapter reading and VIP renewal. Each tab is a
 * fragment paged by a ViewPager, with a tab indicator above it. The intent's "position" extra
 * picks the tab shown first and defaults to the first tab.
 */
package com.solviro.reader.activity.setting.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.ViewPagerAdapterRecommend;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.widget.ViewPagerIndicatorTabView;

import java.util.ArrayList;
import java.util.List;

public class DealCheckActivity extends BaseFragmentActivity
{

	private ViewPager viewPager;
	private ViewPagerIndicatorTabView indicatorTabView;
	private ViewPagerAdapterRecommend adapter;

	/**
	 * Fragments and titles are matched by index, so both lists must be filled in the same order.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<CharSequence> titles = new ArrayList<CharSequence>();
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_deal_check);

		View rootView = findViewById(R.id.root);
		View toolBar = findViewById(R.id.toolbar);
		setToolBarHeight(rootView, toolBar, "消费记录查询");

		// 0 opens the chapter reading tab and 1 opens the VIP renewal tab.
		position = getIntent().getIntExtra("position", 0);

		this.viewPager = (ViewPager) this.findViewById(R.id.viewPager_deal);
		this.indicatorTabView = (ViewPagerIndicatorTabView) findViewById(R.id.pager_indicator);

		fragments.add(new DealCheckFragmentNew());
		fragments.add(new VIPHistoryFragment());

		adapter = new ViewPagerAdapterRecommend(getSupportFragmentManager(), fragments);
		this.viewPager.setAdapter(adapter);

		this.titles.add("章节阅读");
		this.titles.add("VIP续费");

		// Called after the adapter is set, so the indicator has a filled pager when it selects the
		// starting page.
		this.indicatorTabView.setData(this.viewPager, this.titles, position);
	}
}
