/*
 * Builds and caches Universal Image Loader display options for each kind of picture. Each getter
 * builds its options once, through builder, and reuses them afterwards. Every builder shows the
 * same placeholder while loading, for an empty URL and on failure, caches in memory and on disk,
 * and honours EXIF orientation. Several getters share one options object, so changing the doctor
 * or common options also changes the half-head and hospital ones.
 */
package com.belreria.user.util;

import android.graphics.Bitmap;

import com.lanverel.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * ImageLoader的显示配置：加载中、空地址、失败时显示的默认图片各不相同
 */
public class ImageLoaderDisplayOpts {

	private static DisplayImageOptions doctorOpts;
	private static DisplayImageOptions roundHeadOpts;
	private static DisplayImageOptions commonOpts;
	private static DisplayImageOptions hiQualityOpts;

	/** 内存和磁盘缓存，默认图片为defaultPic */
	private static DisplayImageOptions.Builder builder(int defaultPic) {
		// considerExifParams makes the loader rotate the image according to its EXIF orientation.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultPic)
				.showImageForEmptyUri(defaultPic)
				.showImageOnFail(defaultPic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true);
	}

	/** 医生照片 */
	public static DisplayImageOptions getDoctorPhotoOpts() {
		if (doctorOpts == null) {
			// RGB_565 stores two bytes per pixel instead of four and drops alpha, halving bitmap
			// memory.
			doctorOpts = builder(R.drawable.icon_default_doctor)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return doctorOpts;
	}

	/** 医生半身头像 */
	public static DisplayImageOptions getDoctorHalfHeadPhotoOpts() {
		return getDoctorPhotoOpts();
	}

	/** 半身头像（热门医生） */
	public static DisplayImageOptions getHalfHeadPhotoOpts() {
		return getDoctorPhotoOpts();
	}

	/** 用户圆形头像 */
	public static DisplayImageOptions getRoundHeadPhotoOpts() {
		if (roundHeadOpts == null) {
			// CircleBitmapDisplayer draws the loaded bitmap clipped to a circle.
			roundHeadOpts = builder(R.drawable.icon_personal_default_headphoto_boy_xhdpi)
					.displayer(new CircleBitmapDisplayer()).build();
		}
		return roundHeadOpts;
	}

	/** 一般图片 */
	public static DisplayImageOptions getCommonPhotoOpts() {
		if (commonOpts == null) {
			commonOpts = builder(R.drawable.icon_default_loadding)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return commonOpts;
	}

	/** 医院图片 */
	public static DisplayImageOptions getHospitalPhotoOpts() {
		return getCommonPhotoOpts();
	}

	/** 高质量图片（大图浏览、聊天图片） */
	public static DisplayImageOptions getHiQualityPhotoOpts() {
		if (hiQualityOpts == null) {
			// ARGB_8888 keeps full color and alpha. EXACTLY scales the decode down to the exact
			// target size rather than by a power of two.
			hiQualityOpts = builder(R.drawable.icon_default_loadding)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.imageScaleType(ImageScaleType.EXACTLY).build();
		}
		return hiQualityOpts;
	}
}
