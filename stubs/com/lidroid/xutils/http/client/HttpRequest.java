// Stand-in for the xUtils 2 library (not served by Maven Central): HttpRequest, here only its HttpMethod enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
