/*
 * Numeric kinds shared by server messages and queued local messages; getEnum returns null for any
 * code outside 1 to 4.
 */
package com.solviro.reader.dic;

/**
 * 服务器消息与本地待发送消息的类型
 */
public enum EnumMQTTType {
	BOOKMARK(1), LOGOUT(2), SHELF_DEL(3), CHAPTER_DEL(4);

	private final int value;

	EnumMQTTType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static EnumMQTTType getEnum(int value) {
		for (EnumMQTTType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
