/*
 * Kinds of error for the reading page, each with its message to show; NONE has an empty message.
 */
package com.solviro.reader.dic;

/**
 * 阅读页错误页面的类型
 */
public enum EnumErrorCodeType {
	NONE(""),
	NO_LOGIN("请先登录"),
	NO_OBJECT("章节不存在"),
	PAY_FAIL("购买失败"),
	PAY_NO_MONEY("余额不足"),
	PAY_NEED("本章为收费章节"),
	DOWNLOAD_CHAPTER_CONTENT_ERROR("章节下载失败"),
	CHECK_CHAPTER_CONTENT_ERROR("章节内容校验失败");

	private final String desc;

	EnumErrorCodeType(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}
}
