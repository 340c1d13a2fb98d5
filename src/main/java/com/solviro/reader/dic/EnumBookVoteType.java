/*
 * Vote kinds with their numeric codes: SUPPORT is 1 and MONTHLY is 2.
 */
package com.solviro.reader.dic;

/**
 * 投票类型：推荐票、月票
 */
public enum EnumBookVoteType {
	SUPPORT(1), MONTHLY(2);

	private final int value;

	EnumBookVoteType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
