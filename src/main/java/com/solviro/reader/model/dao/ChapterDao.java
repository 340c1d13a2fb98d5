/*
 * Stores chapter text in files and decrypts it when asked. Text is saved exactly as received.
 * decryptContent reads the file back, decodes the Base64 and decrypts it with AES, so callers save
 * first and decrypt later with the device key.
 */
package com.solviro.reader.model.dao;

import android.util.Base64;

import com.solviro.reader.util.FileUtil;
import com.solviro.reader.util.MD5;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 章节文件。正文按服务器发来的样子加密保存：AES/ECB/PKCS5Padding 的 Base64，
 * 密钥是设备密钥 dd 的 MD5 的前 16 个字符
 */
public class ChapterDao {

	public static boolean saveContent(String content, String path) throws Exception {
		// Writes the text unchanged and returns true once saveFile returns; anything saveFile
		// throws is passed on to the caller.
		FileUtil.saveFile(path, content);
		return true;
	}

	/**
	 * @return 文件的文字，没有时返回 null
	 */
	public static String getContent(String path) {
		return FileUtil.readFromFile(path);
	}

	/**
	 * 解密章节文件
	 * 
	 * @return 正文；没有文件或解不开时返回 null
	 */
	public static String decryptContent(String key, String path) {
		String content = getContent(path);
		if (content == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The AES key is the first 16 characters of the key's MD5 text, taken as ASCII bytes,
			// which gives a 128-bit key.
			byte[] keyBytes = MD5.MD5(key).substring(0, 16).getBytes(StandardCharsets.US_ASCII);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			byte[] plain = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** 删除文件，或连同内容删除目录 */
	public static void delFile(String path) {
		FileUtil.deleteFile(path);
	}
}
