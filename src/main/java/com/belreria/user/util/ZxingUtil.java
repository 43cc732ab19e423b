/*
 * Renders a string as a 400x400 QR code bitmap: ZXing encodes it, and each matrix cell is copied
 * into an ARGB pixel array.
 */
package com.belreria.user.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class ZxingUtil {

	/** 二维码边长(像素) */
	private static final int QR_SIZE = 400;

	/**
	 * 生成内容为content的二维码图片，失败时返回null
	 */
	public static Bitmap createQrCodeBitmap(String content) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// The UTF-8 hint lets text outside Latin-1, such as Chinese, be encoded; without it QR
		// encoding defaults to ISO-8859-1.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		} catch (WriterException e) {
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row at index y * width + x; set cells become black and
				// the rest white.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// Width and height come from the matrix, which QRCodeWriter scales up to the requested
		// size, quiet-zone margin included.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
