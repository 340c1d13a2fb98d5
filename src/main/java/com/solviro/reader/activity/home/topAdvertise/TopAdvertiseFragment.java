/*
 * Shows the home screen's top advertising shelf as a list. The inherited network-list code
 * requests the relative URL below, and handleMessage turns the JSON reply into list content
 * through a BaseGenerateLayout. That builder is held in gl, which is recreated on every resume and
 * created lazily by getGenerateLayout if a reply arrives first. Each reply hides the loading view
 * and then shows or hides the error view.
 */
package com.solviro.reader.activity.home.topAdvertise;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.home.BaseGenerateLayout;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.widget.ErrorView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopAdvertiseFragment extends BaseNetListFragment {
	public BaseGenerateLayout gl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fresh builder is made on each resume, bound to the application context rather than to
		// the activity.
		gl = new BaseGenerateLayout(getActivity().getApplicationContext(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_advertise, null);
		listView = (ListView) view.findViewById(R.id.root);
		setLoadingView(view);
		errorView = (ErrorView) view.findViewById(R.id.error_view);
		if (errorView != null) {
			errorView.setListener(this);
		}
		
		// Turns off showing the loading view during loading, but handleMessage still hides the
		// loading view when a reply arrives.
		showLoadingWhileLoading = false;
		return view;
	}
	
	@Override
	public String getRelUrl() {
		return "/recommend/shelfs?shelfs=APP_TOP_ADVERTISE_SYDEVEX";
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean isNecessaryUpdate = false;
		// Replies that arrive after teardown are ignored and reported as needing no update.
		if (onDestory == false) {
			loadingView.setVisibility(View.INVISIBLE);
			
			String response = (String)msg.obj;
			JSONObject json = JsonUtil.getJSONObject(response);
			
			LogUtil.logd("recommend", response);
			
			boolean error = true;
			
			// Only a reply whose "result" is true builds the page. A missing or false flag leaves
			// the list as it was and shows the error view.
			if (JsonUtil.getBoolean(json, "result")) {
				JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
				
				getGenerateLayout().createPage(jsonAry, listView);
				
				error = false;
			}
			
			if (errorView != null) {
				errorView.setVisibility(error ? View.VISIBLE : View.INVISIBLE);
			}
			isNecessaryUpdate = true;
		}
		
		return isNecessaryUpdate;
	}
	
	
	private BaseGenerateLayout getGenerateLayout() {
		if (gl == null) {
			gl = new BaseGenerateLayout(getActivity().getApplicationContext(), this);
		}
		// This is applied on every call, so a builder made in onResume also gets layout id 4
		// before createPage runs.
		gl.setDefaultLayoutId(4);
		return gl;
	}
}
