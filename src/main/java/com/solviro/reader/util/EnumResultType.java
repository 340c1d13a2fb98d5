/*
 * Maps numeric error codes to messages by linear search; 62 is the only known code.
 */
package com.solviro.reader.util;

/**
 * 数字错误码的说明
 */
public enum EnumResultType {
	NO_LOGIN(62, "请先登录");

	private final int code;
	private final String desc;

	EnumResultType(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	/**
	 * @return 未知的错误码返回 null
	 */
	public static String getHumanDesc(int code) {
		for (EnumResultType type : values()) {
			if (type.code == code) {
				return type.desc;
			}
		}
		return null;
	}
}
