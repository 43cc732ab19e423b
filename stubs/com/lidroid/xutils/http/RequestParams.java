// Stand-in for the xUtils 2 library (not served by Maven Central): RequestParams, the request body. String
// parameters only: application/x-www-form-urlencoded (UTF-8); any file: multipart/form-data (strings, then files);
// setBodyEntity drops the earlier parameters and its entity is sent whatever is added later. Query string
// parameters are appended to the URL by withQuery.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private MultipartEntity bodyEntity;

	public RequestParams() {
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String key, File file) {
		fileParams.put(key, file);
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		bodyParams.addAll(nameValuePairs);
	}

	public void addQueryStringParameter(List<NameValuePair> nameValuePairs) {
		queryParams.addAll(nameValuePairs);
	}

	/** The URL with the query string parameters appended, UTF-8 encoded. */
	public String withQuery(String url) {
		StringBuilder query = new StringBuilder(url);
		for (NameValuePair pair : queryParams) {
			query.append(query.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(pair.getName(), StandardCharsets.UTF_8))
					.append('=').append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), StandardCharsets.UTF_8));
		}
		return query.toString();
	}

	public void setBodyEntity(MultipartEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
		bodyParams.clear();
		fileParams.clear();
	}

	/** Sets the Content-Type and writes the body, if there is one, to the unconnected connection. */
	public void writeTo(HttpURLConnection conn) throws IOException {
		MultipartEntity multipart = bodyEntity;
		if (multipart == null && !fileParams.isEmpty()) {
			multipart = new MultipartEntity();
			for (NameValuePair pair : bodyParams) {
				multipart.addPart(pair.getName(), pair.getValue());
			}
			for (Map.Entry<String, File> file : fileParams.entrySet()) {
				multipart.addPart(file.getKey(), file.getValue());
			}
		}
		if (multipart == null && bodyParams.isEmpty()) {
			return;
		}
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : bodyParams) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", multipart != null ? multipart.getContentType()
				: "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			if (multipart != null) {
				multipart.writeTo(out);
			} else {
				out.write(form.toString().getBytes("UTF-8"));
			}
		} finally {
			out.close();
		}
	}
}
