/*
 * Turns a photo upright from its EXIF orientation. getPicRotate maps the rotate-90, 180 and 270
 * tags to degrees and gives 0 for every other tag or when reading throws IOException.
 * reviewPicRotate then draws the bitmap through a rotation Matrix into a new filtered bitmap.
 */
package com.jalleto.customer.photo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtil {

	/**
	 * 按照片EXIF方向信息旋转图片，无方向信息时原样返回
	 */
	public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
		if (bitmap == null)
			return null;
		int degree = getPicRotate(path);
		if (degree == 0)
			return bitmap;
		Matrix m = new Matrix();
		m.setRotate(degree);
		// For 90 or 270 degrees the new bitmap's width and height are swapped, e.g. 400x300
		// becomes 300x400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * 读取图片的旋转角度
	 */
	public static int getPicRotate(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
