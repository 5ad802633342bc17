/*
 * Encrypts a string with the javax.crypto cipher named by mode, using the UTF-8 bytes of key as
 * the key, and returns the result as uppercase hex. With mode "AES", Cipher.getInstance picks the
 * provider's default mode and padding, and the key must be 16, 24 or 32 bytes. Any failure is
 * logged with the source text and mode, and null is returned.
 */
package com.tortetro.mobilesdk.upload;

import com.tortetro.sdkcore.util.LogUtil;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class UploadEncrypt {

	public static String encrypt(String source, String key, String mode) {
		try {
			byte[] inputByte = toBytes(source);
			// toBytes gives null for a null key, and SecretKeySpec then throws
			// IllegalArgumentException, which the catch turns into a null result.
			byte[] keyBytes = toBytes(key);
			SecretKeySpec spec = new SecretKeySpec(keyBytes, mode);
			Cipher cipher = Cipher.getInstance(mode);
			cipher.init(Cipher.ENCRYPT_MODE, spec);
			byte[] cipherInputBytes = cipher.doFinal(inputByte);
			return toHexString(cipherInputBytes);
		} catch (Exception e) {
			LogUtil.e("UpLoadEncrypt",
					"encrypt data:" + source + " name:" + mode,
					e);
		}
		return null;
	}

	@SuppressWarnings("unused")
	private static byte[] aesEncryptBytes(byte[] content,
			byte[] keyBytes,
			String encryptName) throws Exception {
		SecretKeySpec sks = new SecretKeySpec(keyBytes, encryptName);
		Cipher cipher = Cipher.getInstance(encryptName);
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		return cipher.doFinal(content);
	}

	/**
	 * Two hex digits per byte; e.g. bytes {-1, 10} give "ff" then "a" padded to "0a", so "FF0A".
	 * Null or empty input returns null rather than "".
	 */
	private static String toHexString(byte[] bytes) {
		String str = null;
		int length = 0;
		if ((bytes != null) && ((length = bytes.length) > 0)) {
			StringBuilder builder = new StringBuilder();
			String s;
			for (int i = 0; i < length; i++) {
				// Masking with 0xFF turns negative bytes into 0 to 255 before formatting, so -1
				// becomes "ff" and not a sign-extended "ffffffff".
				s = Integer.toHexString(0xFF & bytes[i]);
				if (s.length() == 1)
					builder.append("0" + s);
				else
					builder.append(s);
			}
			str = builder.toString().toUpperCase();
		}
		return str;
	}

	/**
	 * 将字符串转换成UTF-8字节数组
	 */
	private static byte[] toBytes(String str) {
		byte[] bytes = null;
		if (str != null) {
			try {
				// UTF-8 is always supported by the Java platform, so this catch does not fire in
				// practice.
				bytes = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return bytes;
	}
}
