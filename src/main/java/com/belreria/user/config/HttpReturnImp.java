/*
 * Declares one generic callback whose result type T is chosen per call.
 */
package com.belreria.user.config;

/**
 * Http请求返回数据时回调方法
 *
 */

public interface HttpReturnImp {
	public <T> void HttpResult(T result);
}
