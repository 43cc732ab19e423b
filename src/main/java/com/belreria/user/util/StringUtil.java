package com.belreria.user.util;

public class StringUtil {

	/**
	 * 获取不为null的字符串
	 * 
	 * @param str
	 * @return str为null时返回空串，否则返回str
	 */
	public static String getNotNullStr(String str) {
		if (str == null || "".equals(str)) {
			return "";
		}
		return str;
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return true(非空)，false(为空)
	 */
	public static boolean isStrNull(String str) {
		if (str == null || "".equals(str)) {
			return false;
		}
		return true;
	}

	/**
	 * 同{@link #isStrNull(String)}：true(非空)，false(为空)
	 */
	public static boolean getIsStrNull(String str) {
		return isStrNull(str);
	}
}
