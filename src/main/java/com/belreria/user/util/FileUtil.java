/*
 * File helpers for creating directories on external storage, scaling and JPEG-compressing an image
 * file to a size limit, and resolving a Uri to a file path. compressAndSaveBitmap decodes the file
 * twice: first for its bounds only, then subsampled. It then re-encodes in memory at falling
 * quality until the result fits, and writes it to the destination.
 */
package com.belreria.user.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具：目录、图片压缩、Uri转路径
 */
public class FileUtil {

	/** 录音文件目录，与聊天、病历保存录音的目录相同 */
	private static final String AUDIO_FOLDER = "AudioFolder";

	/**
	 * 获取（不存在时创建）存储卡上名为dirName的目录
	 */
	public static File createTargetDir(String dirName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 录音缓存目录，以"/"结尾，调用者在后面接文件名
	 */
	public static String getAudioCache(Context context) {
		return createTargetDir(AUDIO_FOLDER).getPath() + "/";
	}

	/**
	 * 把srcPath的图片缩到不小于width x height的尺寸（按2的倍数缩小），
	 * 再以JPEG保存到destPath，质量逐步降低直到文件不大于maxKB千字节
	 */
	public static void compressAndSaveBitmap(String srcPath, String destPath, int width, int height, int maxKB) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. If decoding
		// fails they are -1, so sample stays 1.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		// Doubles the sample while another halving still keeps both sides at or above the target.
		// For example, a 4000x3000 photo with 800x800 passes at 2 (2000x1500) but fails at 4
		// (1000x750), so sample is 2.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			LogUtils.e("图片无法解码: " + srcPath);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps 100, 90, down to 10. If the output at 10 still exceeds maxKB, it is saved
		// anyway.
		while (out.size() > maxKB * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The bitmap is freed as soon as it is encoded, because the write only needs the byte
		// buffer.
		bitmap.recycle();
		try {
			FileOutputStream fos = new FileOutputStream(destPath);
			try {
				out.writeTo(fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			LogUtils.e("图片保存失败: " + destPath + " " + e);
		}
	}

	/**
	 * file://的Uri返回其路径；content://的Uri从MediaStore查出文件路径，查不到返回null
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (!"content".equals(uri.getScheme())) {
			// Any scheme other than content, including file, returns the Uri's path part as it is.
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider's result has no DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
