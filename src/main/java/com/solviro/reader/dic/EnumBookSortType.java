/*
 * Maps book-store category labels to the server's category numbers; getEnumByName turns a filter
 * button's label into its category.
 */
package com.solviro.reader.dic;

/**
 * 书库的分类，名称与书库筛选按钮上的文字一致，value 是服务器的分类编号
 */
public enum EnumBookSortType {
	XUANHUAN(1, "玄幻"), DUSHI(2, "都市"), LISHI(3, "历史"), KEHUAN(4, "科幻");

	private final int value;
	private final String name;

	EnumBookSortType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @return 没有同名分类时返回 null
	 */
	public static EnumBookSortType getEnumByName(String name) {
		for (EnumBookSortType type : values()) {
			// Exact, case-sensitive match on the label; for example, "都市" gives DUSHI with value
			// 2.
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
