/*
 * Records microphone audio to an AMR-NB file, reports the recording level, and estimates an AMR
 * file's duration by walking its frames. start builds and starts a MediaRecorder only while none
 * exists. stop, pause, release and the error listener all end by dropping the recorder, which lets
 * the next start create a fresh one. getAmplitudeEMA smooths successive getAmplitude readings in
 * mEMA, and start resets it to zero.
 */
package com.belreria.user.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaRecordHelper {
	private MediaRecorder mRecorder = null;
	private Context context;
	private static final double EMA_FILTER = 0.6;
	private double mEMA = 0.0;
	private boolean isRecording = false;

	public MediaRecordHelper(Context context) {
		this.context = context;
	}

	/**
	 * Walks the frames from byte 6 onward. Bits 3 to 6 of each frame's first byte index
	 * packedSize, and the position skips that many bytes plus the byte itself. For example, byte
	 * 0x3C gives index 7, size 31, so pos advances 32. Each counted frame adds 20, e.g. 50 frames
	 * return 1000. If a read comes up short, a length-based figure is added first.
	 */
	public static long getAmrDuration(File file) throws IOException {

		long duration = 0;
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0,
				0, 0 };
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(file, "r");
			long length = file.length();// 文件的长度
			int pos = 6;// 设置初始位置
			int frameCount = 0;// 初始帧数
			int packedPos = -1;

			byte[] datas = new byte[1];// 初始数据值
			while (pos < length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					duration = length > 0 ? ((length - 6) / 650) : 0;
					break;
				}
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}

			duration += frameCount * 20;// 帧数*20
		} finally {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}

		return duration;
	}

	public void start(final String name) {
		// Calls made while a recorder already exists are ignored; a new one is built only after
		// stop, release or an error has cleared mRecorder.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setAudioEncodingBitRate(32000);// 设置比特率
			mRecorder.setAudioSamplingRate(8000); // 设置采样率
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(name);
			mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					// Resets, then releases, leaving mRecorder null so that a later start can
					// build a new recorder.
					mRecorder.reset();
					release();
					isRecording = false;
					Toast.makeText(context, "录音发生错误", Toast.LENGTH_SHORT)
							.show();
				}
			});

			// prepare must succeed before start; on either failure the recorder is released, so
			// isRecording stays false and mRecorder becomes null.
			try {
				mRecorder.prepare();
				mRecorder.start();
				isRecording = true;
				this.mEMA = 0.0;
			} catch (IllegalStateException e) {
				System.out.print(e.getMessage());
				release();
			} catch (IOException e) {
				System.out.print(e.getMessage());
				release();
			}
		}
	}

	public void stop() {
		if (mRecorder != null) {
			isRecording = false;
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
				// e.g. right after start; it is logged and the recorder is still released.
				mRecorder.stop();
			} catch (RuntimeException e) {
				Log.w("Yixia", "stopRecord", e);
			}
			release();
			mRecorder = null;
		}
	}

	public void release() {
		if (mRecorder != null) {
			mRecorder.setOnErrorListener(null);
			try {
				mRecorder.release();
			} catch (IllegalStateException e) {
				Log.w("Yixia", "stopRecord", e);
			} catch (Exception e) {
				Log.w("Yixia", "stopRecord", e);
			}
		}
		mRecorder = null;
	}

	public void pause() {
		if (mRecorder != null) {
			stop();
		}
	}

	public double getAmplitude() {
		// getMaxAmplitude reports the peak since the previous call; it is divided by 2700, so 5400
		// gives 2.0. Returns 0 when no recorder exists.
		return (mRecorder != null) ? (mRecorder.getMaxAmplitude() / 2700.0)
				: 0;

	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// Weights the new reading 0.6 and the previous average 0.4; two readings of 1.0 starting
		// from zero give 0.6, then 0.84.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}
}
