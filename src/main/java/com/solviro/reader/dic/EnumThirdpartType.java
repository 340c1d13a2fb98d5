/*
 * Third-party login sources, with byte codes 1 to 3 and display names.
 */
package com.solviro.reader.dic;

/**
 * 第三方登录来源
 */
public enum EnumThirdpartType {
	TENCENT((byte) 1, "QQ"), BAIDU((byte) 2, "百度"), WEIXIN((byte) 3, "微信");

	private final byte value;
	private final String desc;

	EnumThirdpartType(byte value, String desc) {
		this.value = value;
		this.desc = desc;
	}

	public byte getValue() {
		return value;
	}

	public String getDesc() {
		return desc;
	}

	public static EnumThirdpartType getEnum(byte value) {
		for (EnumThirdpartType type : values()) {
			// Compares bytes, so a caller holding an int code must cast it first; a code that
			// matches nothing gives null.
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
