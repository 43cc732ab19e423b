/*
 * Stamps a PullToRefreshListView with the current time as its last-updated label, formatted as
 * month-day hour:minute through one shared static formatter.
 */
package com.belreria.user.config;

import com.belreria.user.views.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于对刷新控件上的时间进行配置
 */
public class RefreshConfig {

    /**
     * 设置上次刷新时间
     * @param mRefreshListView
     */
    public static void setLastUpdateTime(PullToRefreshListView mRefreshListView) {
        String text = formatDateTime(System.currentTimeMillis());
        mRefreshListView.setLastUpdatedLabel(text);
    }

    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private static String formatDateTime(long time) {
        // A zero time gives an empty label; setLastUpdateTime always passes the current clock, so
        // it gets a date.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }
}
