/*
 * Keeps one text log file per calendar day in a log folder on external storage, named from the
 * current date with a .log suffix. The constructor sweeps that folder and deletes .log files last
 * changed over 24 hours ago, and reads treat such a file as expired and delete it. saveLog appends
 * lines to the day's file, while saveString writes only when that file does not exist yet. The url
 * arguments of getString, saveString and deleteCache(String) appear only in debug messages or go
 * unused, since the file chosen depends on the date alone.
 */
package com.solviro.reader.common.cache;

import android.os.Environment;
import android.util.Log;

import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.FileUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MD5;
import com.solviro.reader.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class LogFileCache {
	private static final String TAG = "LogFileCache";
	private static final String CACHE_DIR = "log";
	public static final String FILE_SUFFIX = ".log";
	private static final int CACHE_HOURS = 24; // default cache time-out

	public LogFileCache() {
		removeCache(getDirectory());
	}

	public String getString(String url) {
		return getString(url, true);
	}

	/**
	 * Returns the whole of today's file if it has content and is under a day old; an empty or
	 * expired file is deleted and null is returned, as it is for a missing file.
	 */
	public String getString(String url, boolean prefix) {
		String filePath = getLogFilePathFromDate();
		File file = new File(filePath);
		String result = null;
		if (file.exists()) {
			result = FileUtil.readFromFile(filePath);
			if (!StringUtil.strIsNull(result)) {
				if (!deprecatedFile(file)) {
					LogUtil.logd(TAG, url + "======>>get log cache");
					return result;
				} else {
					file.delete();
					LogUtil.logd(TAG, url
							+ "======>>delete log cache has deprecated");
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
		// 24 * 3600 * 1000 is 86,400,000 ms, which fits in int range; a file changed at noon
		// yesterday counts as expired from just after noon today.
		return currentTime > fileTime + 24 * 3600 * 1000;
	}

	public void saveString(String value, String url) {
		if (value != null) {
			String filePath = getLogFilePathFromDate();
			String dirs = filePath.substring(0,
					filePath.lastIndexOf(File.separator));
			FileUtil.mkdirs(dirs);
			File file = new File(filePath);
			try {
				// An existing file is left untouched, so a second call on the same day keeps the
				// first value.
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

	public void saveLog(String log) {
		if (!StringUtil.strIsNull(log)) {
			String filePath = getLogFilePathFromDate();
			String dirs = filePath.substring(0,
					filePath.lastIndexOf(File.separator));
			FileUtil.mkdirs(dirs);
			File file = new File(filePath);
			try {
				// createNewFile does nothing when the file already exists, and the FileWriter
				// opened in append mode adds each log as a new line at the end.
				file.createNewFile();
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new FileWriter(filePath, true)));
				out.println(log);
				out.close();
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
		if (files == null || files.length == 0)
			return true;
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

	/**
	 * The path is the directory, then the date from DateUtils.getDateyyyyMMdd, then the suffix, so
	 * every call on the same day maps to the same file.
	 */
	private String getLogFilePathFromDate() {
		return getDirectory() + DateUtils.getDateyyyyMMdd(new Date())
				+ FILE_SUFFIX;
	}

	private static String convertUrlToFileName(String url) {
		if (url == null)
			return null;
		return MD5.MD5(url) + FILE_SUFFIX;
	}

	public static String getDirectory() {
		return getBasePath() + File.separator + CACHE_DIR + File.separator;
	}

	public void deleteCache() {
		FileUtil.deleteFile(getDirectory());
	}

	public void deleteCache(String url) {
		String filePath = getLogFilePathFromDate();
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

	// ==========Storage==========//
	public static String getBasePath() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File file = Environment.getExternalStorageDirectory();
			if (file != null) {
				return file.getAbsoluteFile() + Constants.CONFIG_FOLDER;
			}
		}

		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ Constants.CONFIG_FOLDER;
	}
}
