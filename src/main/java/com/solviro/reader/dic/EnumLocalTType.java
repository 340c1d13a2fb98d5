/*
 * Message kinds carried by the local broadcast, each with a numeric code and a description;
 * getEnum maps a received code back to its kind.
 */
package com.solviro.reader.dic;

/**
 * 本地广播 local_notify 的消息类型
 */
public enum EnumLocalTType {
	SHELF_LOGOUT(1, "退出登录"),
	RELOAD_SHELF_FROM_NET(2, "从网络重新加载书架"),
	RELOAD_SHELF_FROM_DB(3, "从数据库重新加载书架"),
	RELOAD_SHELF_NO_NEED(4, "书架无需更新"),
	SHELF_SHOW_ADD(5, "书架添加一本书"),
	SHELF_SHOW_ADD_END(6, "书架添加结束"),
	SHELF_SHOW_NO_UPDATE(7, "书架没有更新"),
	SHELF_SHOW_EMPTY(8, "书架为空");

	private final int value;
	private final String desc;

	EnumLocalTType(int value, String desc) {
		this.value = value;
		this.desc = desc;
	}

	public int getValue() {
		return value;
	}

	public String getDesc() {
		return desc;
	}

	public static EnumLocalTType getEnum(int value) {
		// Linear search over the eight constants; an unknown code, 0 included, gives null.
		for (EnumLocalTType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
