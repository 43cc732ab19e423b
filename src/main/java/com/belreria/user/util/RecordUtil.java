/*
 * Gets an AMR file's duration from MediaRecordHelper and passes its IOException on to the caller.
 */
package com.belreria.user.util;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具
 */
public class RecordUtil {

	/**
	 * AMR文件的时长(毫秒)，同{@link MediaRecordHelper#getAmrDuration(File)}
	 */
	public static long getAmrDuration(File file) throws IOException {
		return MediaRecordHelper.getAmrDuration(file);
	}
}
