/*
 * Names cached image files by hashing the URI, so one URI always maps to the same file.
 */
package com.solviro.reader.util;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * 图片磁盘缓存的文件名：地址的 MD5
 */
public class ImageFileNameGenerator implements FileNameGenerator {
	@Override
	public String generate(String imageUri) {
		return MD5.MD5(imageUri);
	}
}
