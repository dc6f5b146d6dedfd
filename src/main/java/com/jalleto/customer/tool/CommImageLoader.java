/*
 * Wraps Universal Image Loader for small list images. Each instance fixes one square target size
 * and one set of display options, and every DisplayImage call reuses them. The same default
 * drawable is shown while loading, for an empty URI and on failure. Bitmaps are cached in memory
 * and on disk and decoded as RGB_565.
 */
package com.jalleto.customer.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalleto.customer.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 列表小图加载：按给定尺寸（像素）缩小解码，内存与磁盘缓存，交给 ImageLoader 执行
 */
public class CommImageLoader {

	private final ImageSize size;
	private final DisplayImageOptions options;

	public CommImageLoader(Context context, int requiredSize) {
		// Passing this size lets the loader decode a downsampled bitmap close to requiredSize
		// pixels per side instead of the full image.
		size = new ImageSize(requiredSize, requiredSize);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		// The shared ImageLoader must have been initialised before this call, as the library
		// requires.
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options, size, null, null);
	}
}
