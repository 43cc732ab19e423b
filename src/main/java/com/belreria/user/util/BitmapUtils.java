/*
 * Shrinks an image file in place by passing one path as both source and destination to
 * FileUtil.compressAndSaveBitmap.
 */
package com.belreria.user.util;

/**
 * 图片压缩（本应用的工具，不是xUtils的BitmapUtils）
 */
public class BitmapUtils {

	/** 压缩后的尺寸下限(像素)和文件大小上限(KB) */
	private static final int MAX_SIDE = 800;
	private static final int MAX_KB = 200;

	/**
	 * 压缩path的图片并覆盖保存到原文件
	 */
	public static void compressImageFromFileAndSave(String path) {
		FileUtil.compressAndSaveBitmap(path, path, MAX_SIDE, MAX_SIDE, MAX_KB);
	}
}
