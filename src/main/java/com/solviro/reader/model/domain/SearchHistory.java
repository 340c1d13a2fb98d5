/*
 * Holds one saved search term, read back from search history storage, behind a read-only getter.
 */
package com.solviro.reader.model.domain;

/**
 * 一条搜索历史（表 SearchHistory 的一行）
 */
public class SearchHistory {
	private String searchName;

	public SearchHistory(String searchName) {
		this.searchName = searchName;
	}

	public String getSearchName() {
		return searchName;
	}
}
