// Stand-in for the HttpUtils_2 class that the app imports from the xUtils 2 package (not served by Maven Central):
// the callers use it exactly as xUtils' HttpUtils(int connTimeout).
package com.lidroid.xutils;

public class HttpUtils_2 extends HttpUtils {

	public HttpUtils_2(int connTimeout) {
		super(connTimeout);
	}
}
