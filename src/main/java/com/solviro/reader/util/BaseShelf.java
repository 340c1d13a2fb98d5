/*
 * Parses one home-page section from JSON into public fields, keeping its books as the raw JSON
 * array.
 */
package com.solviro.reader.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/**
 * 首页的一个栏目（书架）
 */
public class BaseShelf {
	public String shelfId;
	public String shelfName;
	/** 布局类型，见 ShelfViewCreator.EnumShelfLayoutType */
	public int layoutId;
	/** “更多”列表的相对地址，空为没有 */
	public String moreUrl;
	/** 限免倒计时的剩余毫秒数 */
	public long freeTime;
	/** 结束日期，没有时为 null */
	public Date endTime;
	/** 栏目里的书 */
	public JSONArray list;

	public BaseShelf(JSONObject json) {
		shelfId = JsonUtil.getString(json, "shelfId");
		shelfName = JsonUtil.getString(json, "shelfName");
		layoutId = JsonUtil.getInt(json, "layoutId");
		moreUrl = JsonUtil.getString(json, "moreUrl");
		freeTime = JsonUtil.getLong(json, "freeTime");
		long end = JsonUtil.getLong(json, "endTime");
		// Values of 0 or below give a null end date.
		endTime = end > 0 ? new Date(end) : null;
		list = JsonUtil.getJSONArray(json, "list");
	}
}
