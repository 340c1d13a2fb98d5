/*
 * Encrypts strings with a fixed public key. initKey decodes the Base64 X.509 key once, and each
 * encrypt call then uses it and returns Base64 text.
 */
package com.solviro.reader.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts login fields for the server: RSA/ECB/PKCS1Padding with the server's 1024-bit public key,
 * Base64 without line breaks.
 */
public class RSACodeHelper {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQClWVqFpM6/Dr8Eccj5qj03qjumhxboNoO4vYc+Qp+p9mgfl0UGWOs93EJNWvVrWN+kL7e6+VNCMfhtgqjBKE6HEPRxWMnzflUdeMUbs6KwBgykPqJ2XZqLCKxwEd123nV3Vz5aUHID118szZjYTCXq5WvJ6oQTmBxs1lK/Chx+wQIDAQAB";

	private PublicKey publicKey;

	/**
	 * Must run before encrypt. A key that fails to decode is rethrown unchecked.
	 */
	public void initKey() {
		try {
			publicKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) {
		try {
			// A new Cipher is made per call. PKCS#1 v1.5 padding is random, so the same text
			// encrypts differently each time. A 1024-bit key fits at most 117 UTF-8 bytes and
			// gives 128 bytes, which is 172 Base64 characters. Longer text, null text or no key
			// ends in IllegalStateException.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
