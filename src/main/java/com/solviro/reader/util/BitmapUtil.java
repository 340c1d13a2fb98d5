/*
 * Saves and loads bitmaps under the app's base path and renders a detached view into a bitmap.
 */
package com.solviro.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.solviro.reader.application.ReaderApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的存取与视图截图
 */
public class BitmapUtil {

	private static String getPath(String name) {
		// Names are joined to the base path as given, so a name containing subfolders lands in
		// them.
		return ReaderApplication.getInstance().getBasePath() + File.separator + name;
	}

	/**
	 * 读取应用目录下的图片，没有时返回 null
	 */
	public static Bitmap getSDCardBitmap(String name) {
		return BitmapFactory.decodeFile(getPath(name));
	}

	/**
	 * 以 PNG 存到应用目录下
	 */
	public static void saveBitmap(Bitmap bitmap, String name) {
		File file = new File(getPath(name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 does not change the output; write errors are
			// only printed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把没有父视图的视图按其自身大小排版后画成图片
	 */
	public static Bitmap loadBitmapFromView(View view) {
		// UNSPECIFIED lets the view choose its own size with no limits from a parent.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// The size is at least 1 by 1, because a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
