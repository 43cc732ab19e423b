// Stand-in for the xUtils 2 library (not served by Maven Central): ResponseInfo, the result handed to
// RequestCallBack.onSuccess (the body text, or the downloaded File).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public T result;
	public final boolean resultFormCache;

	public ResponseInfo(T result, boolean resultFormCache) {
		this.result = result;
		this.resultFormCache = resultFormCache;
	}

	@Override
	public String toString() {
		return "ResponseInfo{result=" + result + ", resultFormCache=" + resultFormCache + "}";
	}
}
