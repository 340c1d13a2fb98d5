/*
 * Loads a book list and reads its entries from a nested response shape. onCreate sets a
 * BookMoreListAdapter over the shared jsonList, and refreshListView rebuilds that list from the
 * response carried in the message. For example, a response with data as [{"items": [a, b]}] fills
 * jsonList with a and b, and only the first element of data is read.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.ResultUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍列表,动态加载要展示的内容
 * 
 *
 */
public class BookMoreFragment extends BookListFrame {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listAdapter = new BookMoreListAdapter(getActivity(),R.layout.home_list_book_item, jsonList);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return super.handleMessage(msg);
	}

	@Override
	public boolean refreshListView(Message message) {
		boolean success = false;
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		// The list is emptied before parsing, so a failed or malformed response leaves no old rows
		// behind.
		jsonList.clear();
		// The message object is expected to be the raw response string.
		String res = (String)message.obj;
		JSONObject json = JsonUtil.getJSONObject(res);
		System.out.println("BookMoreFragment.refreshListView"+json);
		if(ResultUtil.isSuccess(json)) {
			JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
			if(jsonAry != null){
				if(jsonAry != null && jsonAry.length() >= 1){
					try {
						// A JSONException here stops adding entries, and the call still counts as
						// a success once ResultUtil accepts the response.
						JSONObject dataJson = (JSONObject) jsonAry.get(0);
						jsonAry = JsonUtil.getJSONArray(dataJson, "items");
						if(jsonAry != null){
							for(int i = 0; i < jsonAry.length(); i++){
								jsonList.add(JsonUtil.getJSONObject(jsonAry, i));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			System.out.println("BookMoreFragment.refreshListView 66666666 "+jsonList.toString());
			success = true;
			// The adapter is attached only on a successful result; a successful response with no
			// items shows the empty view.
			listView.setVisibility(View.VISIBLE);
			listView.setEmptyView(emptyView);
			listView.setAdapter(listAdapter);
		}
		if (errorView != null) {
			// The error view is hidden on success and shown otherwise, including when the response
			// cannot be parsed.
			errorView.setVisibility(success ? View.INVISIBLE : View.VISIBLE);
		}
		return success;
	}

}
