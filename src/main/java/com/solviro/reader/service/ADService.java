/*
 * Looks up the read-page-end ad from the stored config string; the ad counts as enabled whenever
 * that string parses.
 */
package com.solviro.reader.service;

import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONObject;

/**
 * 阅读页末尾的广告，内容是服务器下发、存于配置 ad_read_end 的 JSON（btn、desc、url、name）
 */
public class ADService {

	public static boolean isReadPageEndADEnable() {
		// The config is read and parsed on every call, with nothing cached.
		return getReadPageEndAD() != null;
	}

	/**
	 * @return 没有广告时返回 null
	 */
	public static JSONObject getReadPageEndAD() {
		return JsonUtil.getJSONObject(ConfigService.getStringValue("ad_read_end"));
	}
}
