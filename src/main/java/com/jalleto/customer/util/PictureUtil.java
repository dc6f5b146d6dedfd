/*
 * Decodes image files at reduced size and writes bitmaps as JPEG files under external storage.
 * getSmallBitmap decodes each file twice, once for bounds only and once with the sample size from
 * calculateInSampleSize. compressImage re-encodes at falling quality and saves through
 * createImageFile, using the static seq counter to keep file names apart.
 */
package com.jalleto.customer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、缩略图与压缩上传用的图片工具
 */
public class PictureUtil {

	/** 压缩后的图片保存目录（外部存储下） */
	private static final String COMPRESS_DIR = "mkf";
	/**
	 * Appended to compressed file names so that two saves in the same millisecond still get
	 * different names.
	 */
	private static int seq;

	/**
	 * 按目标宽高计算采样率后解码，得到小图
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Example: a 2000x1500 file asked for at 1000x750 gives ratios 2 and 2, so the decoder
		// keeps every second pixel.
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// The smaller ratio can round to 0: a height of 100 against 300 wanted gives round(0.33)=0
		// while the width still exceeds its target, so the result is raised to 1.
		return inSampleSize < 1 ? 1 : inSampleSize;
	}

	/**
	 * 外部存储下 dirName/fileName.jpg，目录不存在时创建
	 */
	public static File createImageFile(String dirName, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName + ".jpg");
	}

	/**
	 * 把图片压缩为不超过100K的JPEG文件，返回文件路径；失败返回null
	 */
	public static String compressImage(Bitmap image) {
		if (image == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Uses whole KiB, so it stops once the JPEG is under 101*1024 bytes, or at quality 10
		// whatever the size.
		while (baos.toByteArray().length / 1024 > 100 && quality > 10) {
			// Without the reset, each pass would append to the bytes of the previous JPEG.
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		File f = createImageFile(COMPRESS_DIR, "compress_" + System.currentTimeMillis() + "_" + (seq++));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			baos.writeTo(out);
			return f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
