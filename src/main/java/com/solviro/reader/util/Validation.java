/*
 * Checks input formats with regular expressions matched against the whole string; null always
 * fails.
 */
package com.solviro.reader.util;

/**
 * 输入校验
 */
public class Validation {

	public static boolean emailCheck(String email) {
		// Needs at least one dot after the @; \w also admits digits and underscores.
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** 手机号：1 开头的 11 位数字，第二位 3-9 */
	public static boolean mobileCheck(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 电话号码：11 位数字 */
	public static boolean telCheck(String tel) {
		return tel != null && tel.matches("^\\d{11}$");
	}

	/** 密码：6 到 16 位字母或数字 */
	public static boolean pwdCheck(String pwd) {
		// Five or seventeen characters fail, as does any symbol or space.
		return pwd != null && pwd.matches("^[A-Za-z0-9]{6,16}$");
	}
}
