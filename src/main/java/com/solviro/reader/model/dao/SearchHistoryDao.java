/*
 * Keeps search terms in SearchHistory and lists them newest first.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史（表 SearchHistory）
 */
public class SearchHistoryDao {

	/** 最近搜的在前 */
	public static List<SearchHistory> listSearchHistory() {
		List<SearchHistory> list = new ArrayList<SearchHistory>();
		Cursor c = Database.findAllBySql("SELECT searchName FROM SearchHistory ORDER BY searchTime DESC");
		try {
			while (c.moveToNext()) {
				// Only the term is read; searchTime is used only for ordering.
				list.add(new SearchHistory(c.getString(0)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 加入这个词，或更新它的搜索时间 */
	public static void addOrUpdate(String searchName, long searchTime) {
		// When the row is replaced, the new searchTime moves the term to the front of
		// listSearchHistory.
		Database.execSql("INSERT OR REPLACE INTO SearchHistory (searchName, searchTime) VALUES (?, ?)",
				new Object[] { searchName, searchTime });
	}

	public static void delAll() {
		Database.execSql("DELETE FROM SearchHistory");
	}
}
