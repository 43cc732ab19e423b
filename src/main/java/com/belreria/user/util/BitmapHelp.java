/*
 * Lazily creates one shared BitmapUtils on the first call; every later call returns it and ignores
 * its context.
 */
package com.belreria.user.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * xutils 图片加载的Help类
 */

public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {

	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}
}
