/*
 * File-per-key string cache in a cache-data folder under the user's storage path from
 * ReaderApplication, where each key is hashed with MD5 to form a file name ending in .cach.
 * Entries expire 24 hours after the file was last changed: the constructor deletes expired files
 * in the folder, and getString deletes an expired or empty file instead of returning it.
 * saveString writes a value only when its file does not exist yet, so updating a key needs a
 * delete first.
 */
package com.solviro.reader.common.cache;

import android.util.Log;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.FileUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MD5;
import com.solviro.reader.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;

public class StringFileCache {
	private static final String TAG = "StringFileCache";
	private static final String CACHE_DIR = "cache-data";
	public static final String FILE_SUFFIX = ".cach";
	private static final int CACHE_HOURS = 24; // default cache time-out

	public StringFileCache() {
		removeCache(getDirectory());
	}

	public String getString(String url) {
		return getString(url, true);
	}

	/**
	 * The prefix flag is not used; the result is the file's text, or null when the file is
	 * missing, empty or older than a day, and in the last two cases the file is also deleted.
	 */
	public String getString(String url, boolean prefix) {
		String filePath = getFilePathFromUrl(url);
		File file = null;
		if (StringUtil.strIsNull(filePath)) {
			return null;
		}
		file = new File(filePath);
		String result = null;
		if (file.exists()) {
			result = FileUtil.readFromFile(filePath);
			if (!StringUtil.strIsNull(result)) {
				if (!deprecatedFile(file)) {
					LogUtil.logd(TAG, url + "======>>get cache");
					return result;
				} else {
					file.delete();
					LogUtil.logd(TAG, url + "======>>delete cache has deprecated");
				}
			} else {
				file.delete();
			}
		}
		return null;
	}

	private boolean deprecatedFile(File file) {
		long currentTime = System.currentTimeMillis();
		long fileTime = file.lastModified();
		// Expiry is a fixed 86,400,000 ms after lastModified, so an entry saved at 09:00 is served
		// until 09:00 the next day.
		return currentTime > fileTime + 24 * 3600 * 1000;
	}

	public void saveString(String value, String url) {
		if (value != null) {
			String filePath = getFilePathFromUrl(url);
			// The parent directory is cut from the path at the last separator and created first,
			// so createNewFile can succeed.
			String dirs = filePath.substring(0,
					filePath.lastIndexOf(File.separator));
			FileUtil.mkdirs(dirs);
			File file = new File(filePath);
			try {
				if (!file.exists()) {
					file.createNewFile();
					FileUtil.saveFile(filePath, value);
					LogUtil.logd(TAG, url + "======>>save to cache");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e("SaveFileCache", e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("SaveFileCache", e.getMessage());
			}
		}
	}

	private boolean removeCache(String dirPath) {
		File dir = new File(dirPath);// 此目录
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) return true;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			String tmpPath = file.getName();
			if (tmpPath.endsWith(FILE_SUFFIX)) {
				if (deprecatedFile(file)) {
					file.delete();
				}
			}
		}
		return true;
	}

	private String getFilePathFromUrl(String url) {
		return getDirectory() + convertUrlToFileName(url);
	}

	/**
	 * The same url gives the same name on every call, so save, read and delete for one url all
	 * reach one file.
	 */
	private static String convertUrlToFileName(String url) {
		if (url == null) return null;
		return MD5.MD5(url) + FILE_SUFFIX;
	}

	public static String getDirectory() {
		return ReaderApplication.getInstance().getUserSdCardPath()
				+ File.separator + CACHE_DIR + File.separator;
	}

	public void deleteCache() {
		FileUtil.deleteFile(getDirectory());
	}

	public void deleteCache(String url) {
		String filePath = getFilePathFromUrl(url);
		FileUtil.deleteFile(filePath);
	}

	public static long getSize() {
		File dir = new File(getDirectory());
		File[] files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith(FILE_SUFFIX);
			}
		});
		long size = 0;
		if (files != null && files.length != 0)
		for (File file : files) {
			size += file.length();
		}
		return size;
	}
}
