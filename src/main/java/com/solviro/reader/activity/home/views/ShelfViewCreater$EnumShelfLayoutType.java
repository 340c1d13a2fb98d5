package com.solviro.reader.activity.home.views;

/**
 * Shelf layout codes. Each constant's value equals its number, and getEnum maps a shelf's layoutId
 * onto them.
 */
public enum ShelfViewCreater$EnumShelfLayoutType {
	Layout_0(0,  "平铺，单行2项"),
	Layout_1(1, ""),
	Layout_2(2,  "首个显示详情，其他只显示分类和书名"),
	Layout_3(3,  "横向排列4本，上下滑动"),
	Layout_4(4, "窄条轮播广告"),
	Layout_5(5, ""),
	Layout_6(6, "轮播模式，带广告"),
	Layout_7(7, "轮播模式，带广告"),
	Layout_8(8, "轮播模式，每页三条"),
	Layout_9(9, "轮播模式，自动播放带特效"),
	Layout_10(10, "轮播模式，每页三条,自动播放带特效"),
	Layout_11(11, "轮播模式，每页三条"),
	Layout_12(12, "轮播模式，每页六条"),
	;
	private int value;
	private String description;

	/**
	 * 初始化
	 */
	private ShelfViewCreater$EnumShelfLayoutType(int value, String description) {
		this.value = value;
		this.description = description;
	}

	/**
	 * 根据传入值获取响应的枚举
	 * 
	 * @param value
	 * @return 成功：响应枚举 失败：null
	 */
	public static ShelfViewCreater$EnumShelfLayoutType getEnum(int value) {
		// Linear search over all constants. An unknown value returns null, and in that case
		// createView returns no view.
		for (ShelfViewCreater$EnumShelfLayoutType orderStatus : ShelfViewCreater$EnumShelfLayoutType
				.values()) {
			if (orderStatus.getValue() == value) {
				return orderStatus;
			}
		}
		return null;
	}

	public int getValue() {
		return value;
	}

	public String getDes() {
		return description;
	}

}
