/*
 * Builds file paths for compressed upload images, chat pictures and voice recordings inside
 * directories returned by FileUtil.createTargetDir. Each name is the current time in milliseconds
 * plus ".jpg" or ".amr". Upload and chat images are compressed into the new path by FileUtil,
 * while the download and voice helpers only return a path or File without writing anything.
 */
package com.belreria.user.util;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {

	private final static String TEMP_PHOTO = "photoCache"; // 聊天图片
	private final static String CASE_VOICE = "caseVoice"; // 录音
	private final static String CHAT_PIC = "chatPic";
	private final static String ASK_PIC = "askPic"; // 下单上传图片

	/**
	 * 将图片压缩保存，用于上传到服务器
	 * 
	 * @return
	 */
	public static List<File> uploadPic(List<String> mImageItems) {
		// Images go into the askPic directory, one compressed copy per input path, in list order.
		File targetDir = FileUtil.createTargetDir(ASK_PIC);
		List<File> files = new ArrayList<File>();

		String newPath;
		// 循环压缩保存每个文件
		int i = 0;
		int length = mImageItems.size();
		while (i < length) {
			// 新文件路径
			newPath = targetDir.getPath() + "/" + System.currentTimeMillis()
					+ ".jpg";
			LogUtils.e("新文件路径是 = " + newPath);
			// 图片压缩
			FileUtil.compressAndSaveBitmap(mImageItems.get(i), newPath, 400,
					400, 120);
			// 添加文件
			File tempFile = new File(newPath);

			files.add(tempFile);
			LogUtils.e("保存文件的路径是 = " + newPath);
			i++;
		}
		// An empty input list yields null rather than an empty list, so callers must check for
		// null.
		if (files.size() <= 0) {
			files = null;
		}
		return files;
	}

	/**
	 * 聊天保存
	 * 
	 * @return
	 */
	public static String photoHelp(String path) {
		String newPath;
		File targetDir = createChatPhotoFile();
		newPath = targetDir.getPath() + "/" + System.currentTimeMillis()
				+ ".jpg";
		LogUtils.e("新文件路径是 = " + newPath);
		// 图片压缩
		FileUtil.compressAndSaveBitmap(path, newPath, 320, 320, 150);
		LogUtils.e("保存文件的路径是 = " + newPath);
		return newPath;
	}

	/**
	 * 获取下载图片的文件名
	 * 
	 * @return
	 */
	public static String photoDownLoadHelp() {
		String newPath;
		File targetDir = createChatPhotoFile();
		newPath = targetDir.getPath() + "/" + System.currentTimeMillis()
				+ ".jpg";
		LogUtils.e("下载图片文件的路径是 = " + newPath);
		// Only the path is returned, and no file is created for it here.
		return newPath;
	}

	/**
	 * 获取下载录音的文件名
	 * 
	 * @return
	 */
	public static String voiceDownLoadHelp() {
		String newPath;
		// Downloaded recordings are placed in the photoCache directory, alongside chat pictures.
		File targetDir = createChatPhotoFile();
		newPath = targetDir.getPath() + "/" + System.currentTimeMillis()
				+ ".amr";
		LogUtils.e("下载录音文件的路径是 = " + newPath);
		return newPath;
	}

	/**
	 * 案件录音
	 * 
	 * @return
	 */
	public static File voiceHelp() {
		String newPath;
		File targetDir = createVoiceFile();
		newPath = targetDir.getPath() + "/" + System.currentTimeMillis()
				+ ".amr";
		LogUtils.e("录音文件路径是 = " + newPath);
		// The returned File is only a handle, and nothing is written to disk by this method.
		return new File(newPath);
	}

	/**
	 * 获取聊天图片缓存目录
	 */
	public static File createChatPhotoFile() {
		return FileUtil.createTargetDir(TEMP_PHOTO);
	}

	public static File createVoiceFile() {
		return FileUtil.createTargetDir(CASE_VOICE);
	}

}
