/*
 * Turns a URL into a 32-character key: each of the 16 MD5 digest bytes becomes two lowercase hex
 * digits.
 */
package cn.fendedex.sdk.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存key生成工具
 */
public final class CacheKeyUtils {

	/**
	 * url 的缓存key：其 UTF-8 字节的 MD5（十六进制小写）
	 */
	public static String toKey(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder key = new StringBuilder();
			for (byte b : digest) {
				// b & 0xFF turns a negative byte such as -1 into 255, printed as "ff", so every
				// byte takes exactly two digits.
				key.append(String.format("%02x", b & 0xFF));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Both checked exceptions are rethrown unchecked, so callers need no catch.
			throw new IllegalStateException(e);
		}
	}
}
