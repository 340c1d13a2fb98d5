/*
 * Shows a book's reviews in two ViewPager pages, each a ReviewListFragment, with a TabView kept in
 * step in both directions. Page 1 gets showType 1 and page 0 gets none. The toolbar edit icon
 * opens the review editor for a result when logged in, or opens the login screen otherwise. Every
 * activity result is passed on to each fragment held in list.
 */
package com.solviro.reader.activity.review;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.widget.ItemsView;
import com.solviro.reader.widget.TabView;

import java.util.ArrayList;
import java.util.List;

public class ReviewListActivity extends BaseFragmentActivity implements
		ItemsView.IItemsViewListener, View.OnClickListener {
	/**
	 * Taken from the launching intent; both default to 0 when absent.
	 */
	private int bookId,authorId;
	private String bookName;
	private TabView tabLayout;
	private View edit_review,toolBar,rootView;
	private ViewPager mViewPager;
	/**
	 * Fragments that receive forwarded activity results; it is filled in both onCreate and
	 * getItem.
	 */
	private List<ReviewListFragment> list = new ArrayList<ReviewListFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_review_list);
		rootView = findViewById(R.id.root);
		toolBar = findViewById(R.id.toolbar);
		edit_review = toolBar.findViewById(R.id.img_edit_review);
		edit_review.setOnClickListener(this);
		bookId = getIntent().getIntExtra("bookId", 0);
		authorId = getIntent().getIntExtra("authorId", 0);
		bookName = getIntent().getStringExtra("bookName");
		setToolBarHeight(rootView,toolBar);
		setToobatTitle(bookName);
		tabLayout = (TabView) findViewById(R.id.tab_layout);
		tabLayout.setListener(this);

		mViewPager = (ViewPager) findViewById(R.id.reviewList);
		// After a rotation the restored fragments are reused without getItem, so they join the
		// list here and still get the results passed on in onActivityResult.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ReviewListFragment) {
				list.add((ReviewListFragment) fragment);
			}
		}
		mViewPager.setAdapter(new MainAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Pager to tab direction; clickItem handles tab to pager.
				tabLayout.setTabSelected(position);

			}
		});
		mViewPager.setCurrentItem(0);
	}

	public class MainAdapter extends FragmentPagerAdapter {

		public MainAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			// The page count is fixed at two.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment for that position is attached
			// yet. Each call adds to the list; fragments restored after a rotation are added in
			// onCreate.
			ReviewListFragment fragment = new ReviewListFragment();
			Bundle bd = new Bundle();
			// Only the second page gets showType; the first relies on the fragment's default when
			// the key is missing.
			if (position == 1) {
				bd.putInt("showType", 1);
			}
			bd.putInt("authorId", authorId);
			bd.putString("bookName", bookName);
			fragment.setArguments(bd);
			list.add(fragment);
			return fragment;
		}

	}
	@Override
	public void clickItem(int index, View view) {
		mViewPager.setCurrentItem(index);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ReviewListFragment frag : list) {
			frag.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_edit_review:
			// A user id of 0 means logged out.
			final int USER_ID = ReaderApplication.getInstance().getMyUserId();
			if(USER_ID !=0){
				Intent intent=new Intent(this,EditReviewActivity.class);
				intent.putExtra("bookId", bookId);
				// The fragment's REQUEST_CODE constant is used, and onActivityResult passes it on
				// unchanged to every fragment.
				startActivityForResult(intent, ReviewListFragment.REQUEST_CODE);
			}else{
				// Login is started without a result, so nothing is forwarded to the fragments
				// afterwards.
				Intent intent=new Intent(this,UserLoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
