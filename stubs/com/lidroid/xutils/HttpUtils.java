// Stand-in for the xUtils 2 library (not served by Maven Central): HttpUtils, HTTP over java.net.HttpURLConnection.
// Requests run on a pool of 3 background threads; the callback gets onStart, onLoading (downloads) and exactly one
// of onSuccess / onFailure on the main thread. Redirects are followed; another status >= 300 is a failure. GET texts
// are kept in memory per URL for the cache expiry. A body on a GET goes as HttpURLConnection sends it: as a POST.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * A request is tried once and any IOException ends it with onFailure; xUtils's HttpUtils retries
 * failed requests through HttpClient's retry handler, three times by default.
 */
public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/** URL -> {expiry time (Long), text}. */
	private static final Map<String, Object[]> GET_CACHE = new HashMap<String, Object[]>();

	private final int connTimeout;
	private CookieStore cookieStore;
	private String responseTextCharset = "UTF-8";
	private long cacheExpiry = 60 * 1000;
	private String userAgent;

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	public HttpUtils configResponseTextCharset(String charSet) {
		this.responseTextCharset = charSet;
		return this;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		this.cacheExpiry = expiry;
		return this;
	}

	public HttpUtils configUserAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return start(method.name(), params != null ? params.withQuery(url) : url, params, null, false, callBack);
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		return start("GET", url, null, new File(target), autoResume, callBack);
	}

	private <T> HttpHandler<T> start(final String method, final String url, final RequestParams params,
			final File target, final boolean autoResume, final RequestCallBack<T> callBack) {
		final HttpHandler<T> handler = new HttpHandler<T>();
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				post(main, handler, new Runnable() {
					@Override
					public void run() {
						callBack.onStart();
					}
				});
				HttpException error;
				try {
					final Object[] cached = target == null && "GET".equals(method) ? cached(url) : null;
					final Object result = cached != null ? cached[1]
							: target == null ? fetchText(method, url, params)
									: fetchFile(url, target, autoResume, main, handler, callBack);
					post(main, handler, new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) result, cached != null));
						}
					});
					return;
				} catch (HttpException e) {
					error = e;
				} catch (Exception e) {
					error = new HttpException(e);
				}
				final HttpException failure = error;
				final String msg = error.getCause() != null ? error.getCause().getMessage() : error.getMessage();
				post(main, handler, new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(failure, msg);
					}
				});
			}
		});
		return handler;
	}

	private static void post(Handler main, final HttpHandler<?> handler, final Runnable callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isCancelled()) {
					callback.run();
				}
			}
		});
	}

	private static Object[] cached(String url) {
		synchronized (GET_CACHE) {
			Object[] entry = GET_CACHE.get(url);
			return entry != null && (Long) entry[0] > System.currentTimeMillis() ? entry : null;
		}
	}

	private String fetchText(String method, String url, RequestParams params) throws IOException, HttpException {
		HttpURLConnection conn = open(method, url, params, 0);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(conn.getInputStream(), body, null, null, null, null);
		String text = new String(body.toByteArray(), responseTextCharset);
		if ("GET".equals(method) && cacheExpiry > 0) {
			synchronized (GET_CACHE) {
				// This map grows without bound, and an expired entry is only replaced when its URL
				// is fetched again; xUtils keeps this cache in a size-bounded LRU memory cache.
				GET_CACHE.put(url, new Object[] { System.currentTimeMillis() + cacheExpiry, text });
			}
		}
		return text;
	}

	private File fetchFile(String url, File target, boolean autoResume, Handler main, HttpHandler<?> handler,
			final RequestCallBack<?> callBack) throws IOException, HttpException {
		long have = autoResume && target.exists() ? target.length() : 0;
		HttpURLConnection conn = open("GET", url, null, have);
		boolean append = have > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
		long length = conn.getContentLengthLong();
		long total = length < 0 ? -1 : length + (append ? have : 0);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		copy(conn.getInputStream(), new FileOutputStream(target, append),
				new long[] { total, append ? have : 0 }, main, handler, callBack);
		return target;
	}

	/**
	 * Connects and sends the request; a redirect (301, 302, 303, 307, 308) is followed as a GET to its Location, with
	 * the same headers, as xUtils does.
	 */
	private HttpURLConnection open(String method, String url, RequestParams params, long from)
			throws IOException, HttpException {
		URL target = new URL(url);
		for (int redirects = 0;; redirects++) {
			HttpURLConnection conn = (HttpURLConnection) target.openConnection();
			conn.setConnectTimeout(connTimeout);
			conn.setReadTimeout(connTimeout);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod(method);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			// Every cookie in the store goes to every host as name=value, and Set-Cookie replies
			// are never added to the store. HttpClient, which xUtils uses, matches cookies by
			// domain, path and expiry and saves received ones into the configured store.
			if (cookieStore != null) {
				StringBuilder cookies = new StringBuilder();
				for (Cookie cookie : cookieStore.getCookies()) {
					cookies.append(cookies.length() > 0 ? "; " : "").append(cookie.getName()).append('=')
							.append(cookie.getValue());
				}
				if (cookies.length() > 0) {
					conn.setRequestProperty("Cookie", cookies.toString());
				}
			}
			if (from > 0) {
				conn.setRequestProperty("Range", "bytes=" + from + "-");
			}
			if (params != null) {
				params.writeTo(conn);
			}
			int status = conn.getResponseCode();
			if (status < 300) {
				return conn;
			}
			String location = conn.getHeaderField("Location");
			String reason = conn.getResponseMessage();
			conn.disconnect();
			if (location == null || redirects >= 10
					|| !(status >= 301 && status <= 303 || status == 307 || status == 308)) {
				throw new HttpException(status, reason);
			}
			target = new URL(target, location);
			method = "GET";
			params = null;
		}
	}

	/** Copies in to out; with progress = {total, current}, posts onLoading about once a second and at the end. */
	private static void copy(InputStream in, OutputStream out, final long[] progress, Handler main,
			HttpHandler<?> handler, final RequestCallBack<?> callBack) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			long last = 0;
			int n;
			while ((n = in.read(buffer)) != -1 && (handler == null || !handler.isCancelled())) {
				out.write(buffer, 0, n);
				if (progress != null) {
					progress[1] += n;
					if (System.currentTimeMillis() - last >= 1000 || progress[1] == progress[0]) {
						last = System.currentTimeMillis();
						loading(main, handler, callBack, progress[0], progress[1]);
					}
				}
			}
			if (progress != null && progress[1] != progress[0]) {
				loading(main, handler, callBack, progress[0], progress[1]);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static void loading(Handler main, HttpHandler<?> handler, final RequestCallBack<?> callBack,
			final long total, final long current) {
		post(main, handler, new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}
}
