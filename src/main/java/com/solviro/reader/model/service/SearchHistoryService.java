/*
 * Records search terms through the DAO, trimmed and stamped with the current time, and clears all
 * history.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.model.dao.SearchHistoryDao;
import com.solviro.reader.util.StringUtil;

/**
 * 搜索历史
 */
public class SearchHistoryService {

	/** 记下搜索的词，已有时更新时间；空词不记 */
	public static void addOrUpdateSearchHistory(String searchName) {
		if (StringUtil.strNotNull(searchName)) {
			// The term is trimmed before saving, so "abc " and "abc" update the same entry.
			SearchHistoryDao.addOrUpdate(searchName.trim(), System.currentTimeMillis());
		}
	}

	public static void delSearchHistoryAll() {
		SearchHistoryDao.delAll();
	}
}
