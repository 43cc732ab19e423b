/*
 * Inserts baseKey into str at an offset taken from time, then returns the MD5 of the result.
 */
package com.belreria.user.util;

public class MessageSign {
	private static String baseKey = "YOUR_SIGN_KEY";
	public static String getSignString(String str, String time) {
		// For example, "abcdef" with time "14" splits at 2 into "ab" + key + "cdef"; an empty str
		// throws ArithmeticException.
		int cnt = (int) (Long.parseLong(time) % str.length());
		String subH = str.substring(0, cnt);
		String subE = str.substring(cnt);
		return MD5Encrypt.encryptMD5(subH+baseKey+subE);
	}
}
