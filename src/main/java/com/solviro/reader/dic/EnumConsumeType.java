/*
 * Pairs each account transaction type code with a text to display; getEnumConsumeType finds the
 * type from the code written as text.
 */
package com.solviro.reader.dic;

/**
 * 账户流水（消费记录）的类型，value 是服务器的类型编号
 */
public enum EnumConsumeType {
	TOPUP(1, "充值"),
	CHAPTER(2, "章节订阅"),
	DONATE(3, "打赏"),
	REFUND(4, "退款"),
	TAKEPRIZE(5, "领奖"),
	TRANSFER(6, "转账"),
	TAKEHONGBAO(7, "领红包"),
	HONGBAOREFUND(8, "红包退回"),
	REWARDREFUND(9, "打赏退回"),
	LOTTERYAWARDS(10, "抽奖奖励"),
	GIVEPRIZE(11, "赠送礼物"),
	BUYHONGBAO(12, "发红包"),
	REWARD(13, "赏金"),
	CANCEL(14, "取消");

	private final int value;
	private final String desc;

	EnumConsumeType(int value, String desc) {
		this.value = value;
		this.desc = desc;
	}

	public int getValue() {
		return value;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * @param type 类型编号的十进制文本
	 * @return 未知类型返回 null
	 */
	public static EnumConsumeType getEnumConsumeType(String type) {
		for (EnumConsumeType t : values()) {
			// Compares the decimal text exactly, so "3" matches DONATE but " 3" and "03" do not; a
			// null type matches nothing and gives null.
			if (String.valueOf(t.value).equals(type)) {
				return t;
			}
		}
		return null;
	}
}
