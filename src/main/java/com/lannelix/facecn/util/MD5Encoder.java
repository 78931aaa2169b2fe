/*
 * Hashes UTF-8 text with MD5 into a lowercase hexadecimal string.
 */
package com.lannelix.facecn.util;

import java.security.MessageDigest;

/**
 * 密码的 MD5（32 位小写十六进制）。
 */
public class MD5Encoder {

	public static String encode(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// & 0xff turns the signed byte into 0..255 so %02x gives two digits, e.g. -1 becomes
			// ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
