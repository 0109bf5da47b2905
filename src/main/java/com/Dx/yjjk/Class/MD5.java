/*
 * Hashes a byte array with MessageDigest and returns lowercase hex, or an empty string if hashing
 * throws.
 */
package com.Dx.yjjk.Class;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 计算MD5，返回32位小写十六进制字符串
	 */
	public static String getMD5(byte[] source) {
		String s = "";
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The b & 0xff mask with %02x keeps leading zeros and avoids sign extension; for
				// example, byte -1 gives ff and 10 gives 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			s = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
