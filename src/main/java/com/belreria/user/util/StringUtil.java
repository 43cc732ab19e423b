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
	 * 判断字符串是否非空
	 * 
	 * @param str
	 * @return true(非空)，false(为空)
	 */
	public static boolean isStrNotNull(String str) {
		if (str == null || "".equals(str)) {
			return false;
		}
		return true;
	}

	/**
	 * 同{@link #isStrNotNull(String)}：true(非空)，false(为空)
	 */
	public static boolean getIsStrNotNull(String str) {
		return isStrNotNull(str);
	}
}
