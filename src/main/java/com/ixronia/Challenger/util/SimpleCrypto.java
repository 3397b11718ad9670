/*
 * Encrypts and decrypts text with AES-GCM for storage as a hex string. encrypt draws a fresh
 * 12-byte IV on each call, so the same text gives a different output every time. decrypt splits
 * that IV back off the front before checking the 128-bit tag.
 */
package com.ixronia.Challenger.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key taken from the SHA-256 of the key text. The output is hex text of the random
 * IV followed by the cipher text, so it survives any charset. decrypt throws on anything that was
 * not made by encrypt with the same key.
 */
public class SimpleCrypto {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private final static String HEX = "0123456789ABCDEF";

	public static String encrypt(String key, String cleartext) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key), new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return toHex(result);
	}

	public static String decrypt(String key, String encrypted) throws Exception {
		byte[] data = fromHex(encrypted.trim());
		// Data no longer than the IV cannot hold a tag. For comparison, "abc" encrypts to 12 + 3 +
		// 16 = 31 bytes, or 62 hex characters.
		if (data.length <= IV_LENGTH) {
			throw new IllegalArgumentException("cipher text too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key),
				new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		// doFinal checks the tag and throws if the key or any byte differs, so no partial text is
		// returned.
		byte[] clear = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(clear, "UTF-8");
	}

	private static SecretKeySpec getKey(String key) throws Exception {
		// SHA-256 turns any key text into the 32 bytes an AES-256 key needs.
		byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(raw, "AES");
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			// Writes the high nibble, then the low nibble, in uppercase: byte 0x3C gives "3C".
			result.append(HEX.charAt((buf[i] >> 4) & 0x0f)).append(HEX.charAt(buf[i] & 0x0f));
		}
		return result.toString();
	}

	/**
	 * Throws IllegalArgumentException on an odd length or a non-hex character.
	 */
	private static byte[] fromHex(String hexString) {
		int len = hexString.length();
		if (len % 2 != 0) {
			throw new IllegalArgumentException("bad hex length");
		}
		byte[] result = new byte[len / 2];
		for (int i = 0; i < result.length; i++) {
			// Character.digit returns -1 for a non-hex character and also accepts lowercase.
			int hi = Character.digit(hexString.charAt(2 * i), 16);
			int lo = Character.digit(hexString.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("bad hex character");
			}
			result[i] = (byte) ((hi << 4) | lo);
		}
		return result;
	}
}
