/*
 * Maps the server's string error codes to messages; getEnum finds an entry by exact code match.
 */
package com.solviro.reader.util;

/**
 * 服务器回复的错误码
 */
public enum EnumInfo {
	ACCOUNTS_NO_LOGIN("ac-62", "请先登录"),
	ACCOUNTS_ERROR("ac-01", "账号或密码错误"),
	PAYED_NEED("pa-01", "本章为收费章节"),
	PAY_FAIL("pa-02", "购买失败"),
	PAY_MONEY_INSUFFICIENT("pa-03", "余额不足"),
	OBJECT_NOT_EXIST("ob-01", "内容不存在"),
	SYSTEM_ERROR("sy-01", "系统错误");

	private final String code;
	private final String desc;

	EnumInfo(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * @return 未知的错误码返回 null
	 */
	public static EnumInfo getEnum(String code) {
		for (EnumInfo info : values()) {
			// A null code matches nothing and yields null, and the match is case-sensitive.
			if (info.code.equals(code)) {
				return info;
			}
		}
		return null;
	}
}
