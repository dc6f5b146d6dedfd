/*
 * Empties the app's external cache directory by deleting its contents depth first, leaving the
 * directory itself in place. Nothing is done unless external storage is mounted.
 */
package com.jalleto.customer.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除本应用的缓存
 */
public class DataCleanManager {

	/**
	 * 清除外部缓存目录 (/mnt/sdcard/android/data/包名/cache) 下的内容
	 */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	private static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory())
			return;
		File[] files = directory.listFiles();
		if (files == null)
			return;
		// Subdirectories are emptied first because File.delete fails on a non-empty directory.
		// Delete results are ignored, so an entry that cannot be removed is skipped silently.
		for (File item : files) {
			if (item.isDirectory())
				deleteFilesByDirectory(item);
			item.delete();
		}
	}
}
