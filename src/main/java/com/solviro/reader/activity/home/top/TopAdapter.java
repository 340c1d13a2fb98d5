/*
 * Passes the context, row layout, title-row layout and JSON rows to BaseHomeAdapter unchanged; all
 * drawing happens there.
 */
package com.solviro.reader.activity.home.top;

import android.content.Context;

import com.solviro.reader.activity.BaseHomeAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * A ranking: book rows, and title rows where "group" is set.
 */
public class TopAdapter extends BaseHomeAdapter {

	public TopAdapter(Context context, int resId, int headerResourceId, List<JSONObject> objects) {
		super(context, resId, headerResourceId, objects);
	}
}
