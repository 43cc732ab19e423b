/*
 * Pulls only resultStatus out of the raw payment result text; the other parts are ignored.
 */
package com.belreria.user.dao.entity;

/**
 * 支付宝支付返回的结果 resultStatus={9000};memo={...};result={...}
 */
public class AlipayResult {

	private static final String KEY_STATUS = "resultStatus={";

	/** 9000 支付成功，8000 等待确认，6001 用户取消；没有时为 "" */
	public String resultStatus = "";

	public AlipayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// For "resultStatus={9000};memo={}", start moves past the key and end is the next '}',
		// giving "9000". A missing key or closing brace leaves the default.
		int start = rawResult.indexOf(KEY_STATUS);
		if (start >= 0) {
			start += KEY_STATUS.length();
			int end = rawResult.indexOf('}', start);
			if (end >= 0) {
				resultStatus = rawResult.substring(start, end);
			}
		}
	}

}
