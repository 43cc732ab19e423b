/*
 * Checks that a whole string is exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine
 * more digits.
 */
package com.belreria.user.util;

public class AuthUtils {
	
	/**
	 * 验证手机号
	 */
	public static boolean authPhone(String phone) {
		String regrex = "[1][34578][0-9]{9}";
		return phone.matches(regrex);
	}
}
