/*
 * Starts camera, gallery and crop Activities for an image, and the caller tells the results apart
 * by request code in onActivityResult. Camera and crop output go to new timestamped files in the
 * chat photo directory. Their Uris are kept in static fields, so each result must be read in the
 * same process that started its request, before another request replaces the Uri.
 */
package com.belreria.user.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、相册选图、裁剪，结果在onActivityResult中以请求码区分
 */
public class GetImageUtils {

	/** 拍照 */
	public static final int REQUEST_CAMERA = 5001;
	/** 相册 */
	public static final int REQUEST_GALLERY = 5002;
	/** 裁剪 */
	public static final int REQUEST_CROP = 5003;

	/** 拍照输出的文件；相机返回的Intent可能为空 */
	private static Uri cameraImageUri;
	/** 裁剪输出的文件 */
	public static Uri cropImageUri;

	/**
	 * 打开相机，照片存入缓存目录
	 */
	public static void openCameraImage(Activity activity) {
		// The file is named by the current time in milliseconds. The photo is written to this Uri,
		// not returned in the result Intent.
		File file = new File(FileHelper.createChatPhotoFile(), System.currentTimeMillis() + ".jpg");
		cameraImageUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 打开相册
	 */
	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * 拍照返回拍照时指定的文件，相册返回选中图片的Uri（没有时为null）
	 */
	public static Uri getImageUri(Intent data, int requestCode) {
		if (requestCode == REQUEST_CAMERA) {
			// For the camera, the stored Uri is returned without looking at data, since the result
			// Intent may be null when EXTRA_OUTPUT was set.
			return cameraImageUri;
		}
		return data == null ? null : data.getData();
	}

	/**
	 * 把uri的图片裁剪成正方形，结果存入cropImageUri
	 */
	public static void cropImage(Activity activity, Uri uri) {
		File file = new File(FileHelper.createChatPhotoFile(), System.currentTimeMillis() + "_crop.jpg");
		cropImageUri = Uri.fromFile(file);
		// Uses the platform crop action with string extras: a 1:1 aspect, 300x300 output, and
		// return-data false, so the result is written to cropImageUri rather than carried in the
		// Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Lets the crop Activity read a content Uri that came from the gallery.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}
}
