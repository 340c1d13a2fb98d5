/*
 * Requests the recommendation template through the inherited network-list code, with caching
 * enabled. A successful reply is saved to the cache as the raw response string, keyed by the
 * relative URL. The inflated layout is given no data here; replies only drive the loading and
 * error views.
 */
package com.solviro.reader.activity.read;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import org.json.JSONObject;

public class LastChapterEndRecomendFragment extends BaseNetListFragment {
	String TAG = "com.solviro.reader.activity.read.LastChapterEndRecomendFragment";
	private LayoutInflater ll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps an inflater built from the saved state, separate from the one passed to
		// onCreateView.
		ll = getLayoutInflater(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_last_chapter_end_recomend, container, false);
		
		return view;
	}
	
	@Override
	public boolean isUseCache() {
		return true;
	}
	
	@Override
	public String getRelUrl() {
		return "/recommend/template";
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean isNecessaryUpdate = false;
		// Replies that arrive after teardown are ignored, and false is returned.
		if (onDestory == false) {
			if (loadingView != null) {
				loadingView.setVisibility(View.INVISIBLE);
			}
			
			String response = (String)msg.obj;
			JSONObject json = JsonUtil.getJSONObject(response);
			
			LogUtil.logd(TAG, response);
			
			boolean error = true;
			
			// Only a reply whose "result" is true reaches the cache, so a failed reply never
			// replaces the stored copy.
			if (JsonUtil.getBoolean(json, "result")) {
				JsonUtil.getJSONArray(json, "data");
				
				error = false;
				
				// save data to cache
				StringHelper.saveCacheString(response, getRelUrl());
			}
			
			// The error view is shown for a failed reply and hidden after a good one, when the
			// view exists.
			if (errorView != null) {
				errorView.setVisibility(error ? View.VISIBLE : View.INVISIBLE);
			}
			isNecessaryUpdate = true;
		}
		
		return isNecessaryUpdate;
	}
}
