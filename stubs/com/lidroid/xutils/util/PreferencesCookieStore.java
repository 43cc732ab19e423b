// Stand-in for the xUtils 2 library (not served by Maven Central): PreferencesCookieStore, a cookie store kept in
// SharedPreferences (name and value of each cookie); HttpUtils sends its cookies as the Cookie header.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Unlike the xUtils store, which saves whole encoded cookies, this stub saves only each name and
 * value, so the constructor reloads them as BasicClientCookies with no domain, path or expiry.
 */
public class PreferencesCookieStore implements CookieStore {

	private static final String COOKIE_PREFS = "CookiePrefsFile";

	private final SharedPreferences cookiePrefs;
	private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

	public PreferencesCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
			cookies.put(entry.getKey(), new BasicClientCookie(entry.getKey(), String.valueOf(entry.getValue())));
		}
	}

	@Override
	public void addCookie(Cookie cookie) {
		String name = cookie.getName();
		if (cookie.isExpired(new Date())) {
			cookies.remove(name);
			cookiePrefs.edit().remove(name).apply();
		} else {
			cookies.put(name, cookie);
			cookiePrefs.edit().putString(name, cookie.getValue()).apply();
		}
	}

	@Override
	public List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public boolean clearExpired(Date date) {
		boolean cleared = false;
		for (Cookie cookie : getCookies()) {
			if (cookie.isExpired(date)) {
				cookies.remove(cookie.getName());
				cookiePrefs.edit().remove(cookie.getName()).apply();
				cleared = true;
			}
		}
		return cleared;
	}

	@Override
	public void clear() {
		cookies.clear();
		cookiePrefs.edit().clear().apply();
	}
}
