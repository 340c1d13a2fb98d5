/*
 * Plain holder that pairs a state code with the chapter text; callers set both.
 */
package com.solviro.reader.model.domain;

/**
 * 读取本地章节的结果。state：1 正确，2 校验失败，3 无内容
 */
public class ChapterResult {
	private int state;
	private String data;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
