/*
 * Hashes text to a lowercase hexadecimal MD5 digest.
 */
package com.solviro.reader.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/**
	 * UTF-8 文字的 MD5，32 位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			// String.valueOf makes a null input hash the four characters "null" instead of
			// throwing.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					String.valueOf(str).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, so each prints as exactly two
				// digits; 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
