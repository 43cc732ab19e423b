/*
 * Formats the current time as month-day hour:minute text and passes it to a PullToRefreshListView
 * as its last-updated label, using one shared static formatter.
 */
package com.belreria.user.views;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshConfig {

	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * 设置提示信息
	 * @param mRefreshListView
	 */
	public static void setLastUpdateTime(PullToRefreshListView mRefreshListView) {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshListView.setLastUpdatedLabel(text);
	}

	private static String formatDateTime(long time) {
		// A zero timestamp yields an empty label instead of a date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
}
