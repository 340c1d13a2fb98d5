/*
 * Passes the context, row layout, title-row layout and JSON rows to BaseHomeAdapter unchanged; all
 * drawing happens there.
 */
package com.solviro.reader.activity.home;

import android.content.Context;

import com.solviro.reader.activity.BaseHomeAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * Search results: book rows, and title rows where "group" is set.
 */
public class HomeSearchAdapter extends BaseHomeAdapter {

	public HomeSearchAdapter(Context context, int resId, int headerResourceId, List<JSONObject> objects) {
		super(context, resId, headerResourceId, objects);
	}
}
