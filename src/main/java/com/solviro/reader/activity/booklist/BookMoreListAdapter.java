/*
 * Adds nothing to BaseHomeAdapter; it passes the context, row layout and JSON rows straight to it.
 */
package com.solviro.reader.activity.booklist;

import android.content.Context;

import com.solviro.reader.activity.BaseHomeAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * The book rows of a shelf's "more" list.
 */
public class BookMoreListAdapter extends BaseHomeAdapter {

	public BookMoreListAdapter(Context context, int resId, List<JSONObject> objects) {
		super(context, resId, objects);
	}
}
