/*
 * Builds Universal Image Loader display options that differ only in their placeholder drawable;
 * every public getter passes a drawable to the one private builder.
 */
package com.solviro.reader.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.solviro.reader.R;

/**
 * 图片加载的显示选项
 */
public class ImageLoaderOptUtils {

	/**
	 * A new options object is built on each call. Images are cached in memory and on disk and
	 * decoded as RGB_565 (two bytes a pixel, no alpha), shrunk by a whole-number sample size. The
	 * same placeholder shows while loading, for an empty URI and on failure.
	 */
	private static DisplayImageOptions build(int placeholder) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).build();
	}

	/** 封面 */
	public static DisplayImageOptions getBookCoverOpt() {
		return build(R.drawable.default_cover);
	}

	/** 头像 */
	public static DisplayImageOptions getHeaderOpt() {
		return build(R.drawable.head_pic);
	}

	/** 意见反馈里的头像 */
	public static DisplayImageOptions getFeedBackOpt() {
		return build(R.drawable.head_pic);
	}
}
