// Stand-in for the xUtils 2 library (not served by Maven Central): HttpException, the failure passed to
// RequestCallBack.onFailure (an HTTP status code, or the I/O error as cause).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status code, or 0 when the failure was not an HTTP status. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
