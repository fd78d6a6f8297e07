package com.cn.garvelio.wx;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，32位小写十六进制
 */
public class HashUtil {

	/**
	 * MD5 of the bytes as 32 lowercase hex characters; null if MD5 is not available.
	 */
	public static String hash(byte[] buffer) {
		char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f'};
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(buffer);
			byte[] digest = md5.digest();
			char[] str = new char[digest.length * 2];
			int k = 0;
			for (byte b : digest) {
				str[k++] = hexDigits[b >>> 4 & 0xF];
				str[k++] = hexDigits[b & 0xF];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
