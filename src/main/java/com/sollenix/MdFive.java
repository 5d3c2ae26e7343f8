/*
 * Returns the MD5 digest of a string as 32 lowercase hex digits. The string is turned into bytes
 * with the platform's default charset before hashing.
 */
package com.sollenix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 类名称：MdFive
 * 类描述：字符串的MD5签名，32位小写十六进制
 */
public class MdFive {

	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a negative byte such as -1 into 255, which prints as "ff"; the
				// zero padding keeps each byte at two digits, so 10 becomes "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is wrapped as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
