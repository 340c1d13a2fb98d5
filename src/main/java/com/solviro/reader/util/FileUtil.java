/*
 * Deletes, checks, creates, reads and writes files by path, with text read and written as UTF-8.
 */
package com.solviro.reader.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件读写
 */
public class FileUtil {

	/**
	 * 删除文件，或连同内容删除目录
	 */
	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		// listFiles is null for a plain file, so the recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// Children go first because a directory must be empty before it can be deleted; failures
		// are ignored.
		file.delete();
	}

	public static boolean hasFile(String path) {
		return path != null && new File(path).exists();
	}

	public static void mkdirs(String path) {
		new File(path).mkdirs();
	}

	/**
	 * @return 文件的 UTF-8 文字，读不到时返回 null
	 */
	public static String readFromFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public static void saveFile(String path, String text) throws IOException {
		// Creates the file or overwrites it; the parent directory must already exist.
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
