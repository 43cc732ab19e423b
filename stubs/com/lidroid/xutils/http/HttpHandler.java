// Stand-in for the xUtils 2 library (not served by Maven Central): HttpHandler, the handle of a request started by
// HttpUtils; after cancel() no further callback is delivered.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
