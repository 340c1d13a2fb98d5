/*
 * Serves a list of fragments built by the caller to a view pager: page i is element i of the list
 * and the page count is the list's size, so the list must not be null.
 */
package com.solviro.reader.activity.bookdetail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages made of a fixed list of fragments.
 */
public class ViewPagerAdapterRecommend extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public ViewPagerAdapterRecommend(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
