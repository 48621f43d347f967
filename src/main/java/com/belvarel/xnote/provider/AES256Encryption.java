/*
 * Encrypts and decrypts strings with a key derived from any key string, and makes MD5 hex digests,
 * through one lazily created instance. encrypt and decrypt both build their cipher through
 * getCipher, so the same key string always yields the same AES key. A text encrypted under one key
 * string therefore decrypts only under that same string.
 */
package com.belvarel.xnote.provider;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES-256加密(CBC, PKCS5填充, 零向量; 密钥为密钥串的SHA-256), 结果为Base64; 以及MD5
 */
public class AES256Encryption {
	private static AES256Encryption sInstance;

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static AES256Encryption getInstance() {
		if (sInstance == null) {
			sInstance = new AES256Encryption();
		}
		return sInstance;
	}

	public String encrypt(String plain, String key) {
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
			byte[] result = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return new String(Base64.encodeBase64(result), StandardCharsets.US_ASCII);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String decrypt(String cipherText, String key) {
		// Null or empty input returns an empty string. A failed decryption (bad Base64, wrong key,
		// bad padding) returns null, so callers can tell the two cases apart.
		if (cipherText == null || cipherText.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
			byte[] result = cipher.doFinal(Base64.decodeBase64(cipherText));
			return new String(result, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Cipher getCipher(int mode, String key) throws Exception {
		// The SHA-256 digest is always 32 bytes, so any key string, short or long, becomes a valid
		// 256-bit AES key.
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(
				key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(new byte[16]));
		return cipher;
	}

	public String stringToMD5(String str) {
		return md5(str);
	}

	public String stringToMD5WithNoKey(String str) {
		return md5(str);
	}

	private String md5(String str) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(
					str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xff turns a negative byte such as -1 into 255, which prints as
				// "ff". %02x pads small values such as 5 to "05", so the result is always 32 hex
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
