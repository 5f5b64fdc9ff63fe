package app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest utilities
 */
public class DigestUtil {

	protected static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Convert input string to SHA-1 hex digest
	 * @param in the input string
	 * @return the SHA-1 hex digest, or null on failure
	 */
	public static String sha1Hex(String in) {
		String ret = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// A null input throws NullPointerException here rather than returning null.
			byte[] bytes = in.getBytes("UTF-8");
			md.update(bytes, 0, bytes.length);
			ret = DigestUtil.toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Convert byte array to Hex string
	 * @param in the byte array
	 * @return the Hex string
	 */
	public static String toHex(byte[] in) {
		// Two characters per byte, so a 20-byte SHA-1 digest becomes 40 characters.
		char[] hex = new char[in.length * 2];
		for (int i = 0; i < in.length; i++) {
			// Masking gives 0..255 instead of a negative index: byte -85 becomes 171, written
			// "ab".
			int pos = in[i] & 0xFF;
			hex[i * 2] = HEX_DIGITS[pos >>> 4];
			hex[i * 2 + 1] = HEX_DIGITS[pos & 0xF];
		}
		return new String(hex);
	}

}
