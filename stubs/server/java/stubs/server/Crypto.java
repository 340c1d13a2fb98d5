// Replacement of the app's web server for this project: MD5, the chapter cipher, the login RSA key and solid PNGs.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
	private Crypto() {
	}

	/** The private half of the 1024-bit pair whose public half is in the app's util.RSACodeHelper. */
	private static final String RSA_PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAKVZWoWkzr8OvwRxyPmqPTeqO6aHFug2g7i9hz5Cn6n2aB+XRQZY6z3cQk1a9WtY36Qvt7r5U0Ix+G2CqMEoTocQ9HFYyfN+VR14xRuzorAGDKQ+onZdmosIrHAR3XbedXdXPlpQcgPXXyzNmNhMJerla8nqhBOYHGzWUr8KHH7BAgMBAAECgYBEi2YbQNb0HQjSrtjBpvD5wng38IhueyrfyrHl/Xhy3NMNRYg3uWTLoCNcLfjPJ2iOh7mCqRj6t/xkaWXLrQngCVvD+V8IYgADHLncDQx0mKpGgcthAXaHe3ROUIDJhwWSHT5rfDp6niL7T4OCHYhhkyNNDVeYYV+GtQMKHayWAQJBANSHY9o2dmeoE9/5VOm1A97x5CrYjKA6aqsEo81GY7XeO/TTotOUsQwcwRIElq26hCAZskv9tYXozMmsPKzdo1UCQQDHK36rxwiwE4KKpw7KJlhHYQPO3v5spRfA5h9x+qLqVULlbVkorl7swIXKqrR+DonKZpg3W38BFzSCwkIhoUW9AkBJ/i0sjuOgaSsqQmNmzqffWfYnWKd1LYFvszjYQhZ6/jl/nqNE6LLPVb9+Z2ySZaqUhn3F6Tnmukt6N2YUhUHVAkBVfQPX84x1F0q2/NHKTv8hVDDwQKLwO0Sg1aW1pKD8+C/IjlDwtzejY1eKEA988/yM1dCMIke3TiCJ55u/F5v5AkBsyrDfi80+721P5SjQaBIZVT9SxUOQfROLkBXMwZOoX20eIoqAk9vmPwC859G2Y7ykOl0ls37WT3G1kd0Kw6lC";

	private static final SecureRandom RANDOM = new SecureRandom();
	private static PrivateKey privateKey;

	/** MD5 of the UTF-8 bytes, 32 lower-case hex characters. */
	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** Chapter text for the user with device key dd: AES/ECB/PKCS5Padding, key MD5(dd)[0,16), Base64. */
	static String encryptChapter(String dd, String text) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(dd).substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES"));
			return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decrypts an RSA/ECB/PKCS1Padding Base64 field. Spaces are taken back to '+', other
	 * whitespace is dropped; a value that does not decrypt is taken as plain text.
	 */
	static synchronized String rsaField(String value) {
		if (value == null || value.isEmpty()) {
			return value;
		}
		try {
			if (privateKey == null) {
				privateKey = KeyFactory.getInstance("RSA").generatePrivate(
						new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
			}
			byte[] data = Base64.getDecoder().decode(value.replace(' ', '+').replaceAll("\\s", ""));
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, privateKey);
			return new String(c.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return value;
		}
	}

	/** A solid-colour PNG (8-bit RGB). */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + 3 * w];
				for (int x = 0; x < w; x++) {
					row[1 + 3 * x] = (byte) (rgb >> 16);
					row[2 + 3 * x] = (byte) (rgb >> 8);
					row[3 + 3 * x] = (byte) rgb;
				}
				for (int y = 0; y < h; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
