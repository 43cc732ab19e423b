/*
 * Validates whole positive money amounts with a precompiled pattern.
 */
package com.belreria.user.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularUtil {

	/** 正整数金额：不以0开头的数字 */
	private static final Pattern INT_MONEY = Pattern.compile("[1-9][0-9]*");

	/**
	 * 是否为正整数金额
	 */
	public static boolean checkIntMoney(String money) {
		// matches needs the whole string, so "0", "012", "1.5" and "" fail while "120" passes.
		return money != null && INT_MONEY.matcher(money).matches();
	}
}
