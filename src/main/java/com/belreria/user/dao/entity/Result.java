/*
 * Holds a server reply's code and message, and builds one from reply text through parseResult.
 */
package com.belreria.user.dao.entity;

import com.alibaba.fastjson.JSON;

/**
 * 服务器返回的结果 {"code":1,"message":"..."}，code 为 1 表示成功
 */
public class Result {

	private int code;

	/** 提示文字，或者一段 JSON 文本 */
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 解析服务器返回的结果，从不返回 null：空的或无法解析的文本得到 code 为 -1 的结果
	 */
	public static Result parseResult(String json) {
		Result result = null;
		try {
			result = JSON.parseObject(json, Result.class);
		} catch (Exception e) {
			// Parse errors are only printed; the null check below then supplies the -1 result, so
			// callers can read getCode without a null test.
			e.printStackTrace();
		}
		if (result == null) {
			result = new Result();
			result.setCode(-1);
		}
		return result;
	}

}
