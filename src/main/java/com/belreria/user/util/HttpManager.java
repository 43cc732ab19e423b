/*
 * Wraps one lazily created, shared xUtils HttpUtils client behind static helpers for GET, POST,
 * multipart upload and download requests. Every helper first calls getHttpUtils so that the client
 * exists before it is used. That call also sets up the client's cookie store, charset, cache
 * expiry, timeout and user agent. Each helper then builds RequestParams from its arguments and
 * passes them, with the caller's callback, to send or download. The handle of the latest started
 * request is kept in one static field, so cancelReuqest reaches only the most recently issued
 * request.
 */
package com.belreria.user.util;

import com.belreria.user.MyApplication;
import com.belreria.user.config.HttpConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.impl.cookie.BasicClientCookie;

public class HttpManager {

	/**
	 * Stays null until the first helper runs, and cancelReuqest relies on that; after that call,
	 * every request reuses this one instance.
	 */
	private static HttpUtils mHttpUtils;
	/**
	 * Cookie store built on the application context and attached to the client, so it holds the
	 * fixed KMT cookie plus cookies the server sets.
	 */
	private static PreferencesCookieStore preferencesCookieStore;
	private static BasicClientCookie cookie;
	/**
	 * Overwritten by every send or download, so it refers only to the most recent request; earlier
	 * requests can no longer be cancelled through it.
	 */
	private static HttpHandler handler;
	private static final String RESPONSE_TEXT_CHARSET = "UTF-8";
	/**
	 * Passed to configDefaultHttpCacheExpiry, so cached responses expire after 1000 ms.
	 */
	private static final int CACHE_TIME_OUT = 1000; // 缓存时间
	/**
	 * Connection timeout of 30000 ms, given to the HttpUtils constructor.
	 */
	private static final int CONNECT_TIME_OUT = 30000; // 超时时间
	private static final String USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.1.5) Gecko/20091102 Firefox/3.5.5 GTB6 (.NET CLR 3.5.30729)";
	private static final String COOKIE_NAME = "KMT";
	private static final String COOKIE_VALUE = "KMT";
	private static final HttpRequest.HttpMethod HTTP_GET = HttpRequest.HttpMethod.GET;
	private static final HttpRequest.HttpMethod HTTP_POST = HttpRequest.HttpMethod.POST;

	private HttpManager() {
	}

	// 获取请求对象
	public static HttpUtils getHttpUtils() {
		// Only the first call builds and configures the client; every later call returns that same
		// configured instance.
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils(CONNECT_TIME_OUT);
			preferencesCookieStore = new PreferencesCookieStore(
					MyApplication.getAppContext());
			cookie = new BasicClientCookie(COOKIE_NAME, COOKIE_VALUE);
			// The fixed cookie is added before the store is attached, so the very first request
			// already carries it.
			preferencesCookieStore.addCookie(cookie);
			mHttpUtils.configCookieStore(preferencesCookieStore);
			mHttpUtils.configResponseTextCharset(RESPONSE_TEXT_CHARSET);
			mHttpUtils.configDefaultHttpCacheExpiry(CACHE_TIME_OUT);
			mHttpUtils.configUserAgent(USER_AGENT);
		}
		return mHttpUtils;

	}

	private boolean isCache = true;

	/**
	 * GET请求
	 * 
	 * @param url
	 *            地址
	 * @param callBack
	 *            回调
	 */
	public static <T> void getMethodGET(String url, RequestCallBack<T> callBack) {
		// The return value is ignored; this call only guarantees that the static mHttpUtils read
		// on the next lines is non-null.
		getHttpUtils();
		LogUtils.e("get 最终的地址==========================url = " + url);
		handler = mHttpUtils.send(HTTP_GET, url, callBack);
	}

	/**
	 * GET请求附加参数
	 * 
	 * @param url
	 *            地址
	 * @param nameValuePairs
	 *            参数
	 * @param callBack
	 *            回调
	 */
	public static <T> void getMethodGET(String url,
			List<NameValuePair> nameValuePairs, RequestCallBack<T> callBack) {
		getHttpUtils();
		RequestParams params;
		// A null or empty list falls back to a plain GET on the url as given; otherwise the pairs
		// are added to the query string.
		if (nameValuePairs != null && nameValuePairs.size() > 0) {
			params = new RequestParams();
			params.addQueryStringParameter(nameValuePairs);
			handler = mHttpUtils.send(HTTP_GET, url, params, callBack);
		} else {
			handler = mHttpUtils.send(HTTP_GET, url, callBack);
		}
	}

	/**
	 * 上传单个文件
	 * 
	 * @param url
	 *            地址
	 * @param flieKey
	 *            文件对应的key
	 * @param file
	 *            文件
	 * @param callBack
	 *            回调
	 * 
	 */
	public static <T> void getMethodUpload(String url, String flieKey,
			File file, RequestCallBack<T> callBack) {
		// Only this overload prefixes HttpConfig.fileUrl, so callers pass a relative path, e.g.
		// "upload" becomes fileUrl + "upload"; it delegates with no extra fields.
		getMethodUpload(HttpConfig.fileUrl + url, flieKey, file, null, callBack);
	}

	/**
	 * 上传平台图片
	 * 
	 * @param url
	 *            地址
	 * @param files
	 *            图片文件路径
	 * @param callBack
	 *            回调
	 * 
	 */
	public static <T> void getMethodUploadPics(String url, List<String> files,
			RequestCallBack<T> callBack) {
		getHttpUtils();
		RequestParams params = new RequestParams();
		// Field names are numbered by position, so three paths are sent as picture0, picture1 and
		// picture2; each path is wrapped in a File without an existence check.
		for (int i = 0; i < files.size(); i++) {
			params.addBodyParameter("picture" + i, new File(files.get(i)));
		}
		handler = mHttpUtils.send(HTTP_POST, url, params, callBack);
	}

	public static <T> void getMethodUploadPic(String url, File file,
			RequestCallBack<T> callBack) {
		getHttpUtils();
		RequestParams params = new RequestParams();
		// Sent under the fixed field name picture; file must be non-null because its path is
		// logged.
		params.addBodyParameter("picture", file);
		LogUtils.e("  上传文件的路径 = " + file.getPath());
		handler = mHttpUtils.send(HTTP_POST, url, params, callBack);
	}

	public static <T> void getMethodUploadPic(String url, List<File> files,
			List<String> keys, RequestCallBack<T> callBack) {
		getHttpUtils();
		RequestParams params = new RequestParams();
		// Keys and files are paired by index, so keys needs at least as many entries as files; any
		// extra keys are ignored.
		for (int i = 0; i < files.size(); i++) {
			params.addBodyParameter(keys.get(i), files.get(i));
			LogUtils.e("key = " + keys.get(i) + "  上传文件的路径 = "
					+ files.get(i).getPath());
		}
		handler = mHttpUtils.send(HTTP_POST, url, params, callBack);
	}

	public static <T> void getMethodUploadSound(String url, File file,
			RequestCallBack<T> callBack) {
		getHttpUtils();
		RequestParams params = new RequestParams();
		// Sent under the fixed field name audio.
		params.addBodyParameter("audio", file);
		LogUtils.e("上传录音的地址:" + file.getPath());
		handler = mHttpUtils.send(HTTP_POST, url, params, callBack);
	}

	/**
	 * 上传单个文件
	 * 
	 * @param url
	 *            地址
	 * @param flieKey
	 *            文件对应的key
	 * @param file
	 *            文件
	 * @param nameValuePairs
	 *            参数
	 * @param callBack
	 *            回调
	 * 
	 */
	public static <T> void getMethodUpload(String url, String flieKey,
			File file, List<NameValuePair> nameValuePairs,
			RequestCallBack<T> callBack) {
		getHttpUtils();
		RequestParams params = new RequestParams();
		// The file part is added first; the extra fields follow only when the list has entries.
		params.addBodyParameter(flieKey, file);
		if (nameValuePairs != null && nameValuePairs.size() > 0) {
			params.addBodyParameter(nameValuePairs);
		}
		handler = mHttpUtils.send(HTTP_POST, url, params, callBack);
	}

	/**
	 * POST请求附加参数
	 * 
	 * @param url
	 *            地址
	 * @param nameValuePairs
	 *            参数
	 * @param callBack
	 *            回调
	 * @return 数据请求
	 */
	public static <T> HttpHandler getMethodPOST(String url,
			List<NameValuePair> nameValuePairs, RequestCallBack<T> callBack) {
		getHttpUtils();
		RequestParams params;
		// Without parameters the POST goes out with no body fields; with them, each pair becomes a
		// body field and is logged by name and value.
		if (nameValuePairs != null && nameValuePairs.size() > 0) {
			params = new RequestParams();
			params.addBodyParameter(nameValuePairs);
			for (int i = 0; i < nameValuePairs.size(); i++) {
				LogUtils.i("post请求 最终key = " + nameValuePairs.get(i).getName());
				LogUtils.i("post请求 最终valuve = "
						+ nameValuePairs.get(i).getValue());
			}
			handler = mHttpUtils.send(HTTP_POST, url, params, callBack);
		} else {
			handler = mHttpUtils.send(HTTP_POST, url, callBack);
		}
		// Returns this request's own handle, which callers can cancel directly even after a later
		// request has replaced the shared handler.
		return handler;
	}

	/**
	 * POST请求附加参数及文件
	 * 
	 * @param url
	 *            地址
	 * @param nameValuePairs
	 *            参数
	 * @param flieKey
	 *            文件对应的key
	 * @param file
	 *            文件
	 * @param callBack
	 *            回调
	 */
	public static <T> void getMethodPOST4File(String url,
			List<NameValuePair> nameValuePairs, String flieKey, File file,
			RequestCallBack<T> callBack) {
		getHttpUtils();
		RequestParams params = new RequestParams();
		// Here the extra fields go in before the file part, the reverse of getMethodUpload.
		if (nameValuePairs != null && nameValuePairs.size() > 0) {
			params.addBodyParameter(nameValuePairs);
		}
		params.addBodyParameter(flieKey, file);
		handler = mHttpUtils.send(HTTP_POST, url, params, callBack);
	}

	/**
	 * POST请求
	 * 
	 * @param url
	 *            地址
	 * @param callBack
	 *            回调
	 */
	public static <T> void getMethodPOST(String url,
			RequestCallBack<T> callBack) {
		// Passing null selects the no-parameter branch of the three-argument overload.
		getMethodPOST(url, null, callBack);
	}

	/**
	 * 上传多个文件
	 * 
	 * @param url
	 *            地址
	 * @param keys
	 *            文件key
	 * @param files
	 *            上传的文件
	 * @param callBack
	 *            回调
	 */
	public static <T> void getMethodUpload(String url, List<String> keys,
			List<File> files, RequestCallBack<T> callBack) {
		// Delegates with null extra fields; the key and file list checks of the full overload
		// still apply.
		getMethodUpload(url, keys, files, null, callBack);
	}

	/**
	 * 上传多个文件
	 * 
	 * @param url
	 *            地址
	 * 
	 * @param keys
	 *            文件key
	 * @param files
	 *            上传的文件
	 * @param nameValuePairs
	 *            其他的参数
	 * @param callBack
	 *            回调
	 */
	public static <T> void getMethodUpload(String url, List<String> keys,
			List<File> files, List<NameValuePair> nameValuePairs,
			RequestCallBack<T> callBack) {
		getHttpUtils();
		RequestParams params = new RequestParams();
		// Extra fields are optional here; they are added and logged only when the list is
		// non-null.
		if (nameValuePairs != null) {
			params.addBodyParameter(nameValuePairs);
		}
		if (nameValuePairs != null) {
			for (int i = 0; i < nameValuePairs.size(); i++) {
				LogUtils.e(nameValuePairs.get(i).getName() + " "
						+ nameValuePairs.get(i).getValue());
			}
		}
		// Both lists must be non-null, non-empty and the same size; otherwise
		// IllegalArgumentException is thrown before anything is sent. For example, two keys with
		// one file throws.
		if (files != null && keys != null && keys.size() == files.size()
				&& files.size() != 0 && keys.size() != 0) {
			int size = files.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					String key = keys.get(i);
					File file = files.get(i);
					// Null or nonexistent files are skipped, so the request can carry fewer file
					// parts than keys; if none exist, only the extra fields are sent.
					if (file != null && file.exists()) {
						LogUtils.e("==================================================看是否会上传");
						LogUtils.e("上传的文件 key = " + key);
						params.addBodyParameter(key, file);
						LogUtils.e("上传的文件路径 = " + file.getPath());
					} else {
						LogUtils.e("continue");
					}
				}
			}
		} else {
			throw new IllegalArgumentException(
					"不合法的文件上传,请检查请求的参数(要求keys.size = files.size 且keys != null,files != null)");
		}
		handler = mHttpUtils.send(HTTP_POST, url, params, callBack);
	}

	/**
	 * 上传多个文件以及录音
	 * 
	 * @param url
	 *            地址
	 * @param list
	 *            每项为 key:key值，value:文件
	 * @param nameValuePairs
	 *            其他参数
	 * @param callBack
	 *            回调
	 */
	public static <T> void getMethodUpload4Case(String url,
			List<HashMap<String, File>> list,
			List<NameValuePair> nameValuePairs, RequestCallBack<T> callBack) {
		getHttpUtils();
		RequestParams params = new RequestParams();
		// nameValuePairs must be non-null here, since its size is read without a check.
		params.addBodyParameter(nameValuePairs);
		for (int i = 0; i < nameValuePairs.size(); i++) {
			LogUtils.e(nameValuePairs.get(i).getName() + " "
					+ nameValuePairs.get(i).getValue());
		}
		// Entries from every map in the list are merged into one request. A null file sends its
		// key as an empty text field, so the server still receives that key.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Iterator<Map.Entry<String, File>> iter = list.get(i).entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, File> entry = iter.next();
					String flieKey = entry.getKey();
					File file = entry.getValue();
					if (file != null) {
						params.addBodyParameter(flieKey, file);
						LogUtils.e(flieKey + " " + (file == null ? "空的" : "不为空"));
						LogUtils.e("上传文件的路径是" + file.getPath());
					} else {
						params.addBodyParameter(flieKey, "");
						LogUtils.e(flieKey + " " + (file == null ? "空的" : "不为空"));
					}
					LogUtils.e(flieKey + " " + (file == null ? "空的" : "不为空"));
				}
			}
		} else {
			// With no file maps, empty annex and sound fields are sent in place of files.
			params.addBodyParameter("annex", "");
			params.addBodyParameter("sound", "");
		}
		handler = mHttpUtils.send(HTTP_POST, url, params, callBack);
	}

	/**
	 * 上传多个图片
	 * 
	 * @param url
	 *            地址
	 * @param map
	 *            key:key值，value:图片文件
	 * @param nameValuePairs
	 *            其他参数
	 * @param callBack
	 *            回调
	 */
	public static <T> void getMethodUpload4Picture(String url,
			HashMap<String, File> map, List<NameValuePair> nameValuePairs,
			RequestCallBack<T> callBack) {
		getHttpUtils();
		RequestParams params = new RequestParams();
		// A null map sends one empty picture field. A non-null map sends only the entries whose
		// file is non-null, so an empty map sends no picture field at all. HashMap order is
		// unspecified, so the order of the parts is not fixed.
		if (map != null) {
			Iterator<Map.Entry<String, File>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, File> entry = iter.next();
				String flieKey = entry.getKey();
				LogUtils.e("flieKey = " + flieKey);
				File file = entry.getValue();
				if (file != null) {
					params.addBodyParameter(flieKey, file);
				}
			}
		} else
			params.addBodyParameter("picture", "");
		if (nameValuePairs != null && nameValuePairs.size() > 0) {
			params.addBodyParameter(nameValuePairs);
			for (int i = 0; i < nameValuePairs.size(); i++) {
				LogUtils.e("key = " + nameValuePairs.get(i).getName());
				LogUtils.e("valuve = " + nameValuePairs.get(i).getValue());
			}
		}
		handler = mHttpUtils.send(HTTP_POST, url, params, callBack);
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 *            地址
	 * @param flieName
	 *            存储的绝对位置
	 * @param callBack
	 *            回调
	 */
	public static void getMethodDownLoad(String url, String flieName,
			RequestCallBack<File> callBack) {
		getHttpUtils();
		// Writes the response to the absolute path flieName; the false flag turns off the
		// library's auto-resume, so the download starts from the beginning.
		handler = mHttpUtils.download(url, flieName, false, callBack);
	}

	// 取消网络请求
	public static void cancelReuqest() {
		// Does nothing before any client exists or any request has been sent; otherwise it cancels
		// only the request stored last, which may already have finished.
		if (mHttpUtils == null) {
			return;
		}
		if (handler == null) {
			return;
		}
		handler.cancel();
	}

}
