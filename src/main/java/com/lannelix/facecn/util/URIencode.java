/*
 * Percent-encodes text in UTF-8 the way JavaScript's encodeURIComponent does; null encodes to an
 * empty result.
 */
package com.lannelix.facecn.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 与 JavaScript 的 encodeURIComponent 相同的 UTF-8 编码。
 */
public class URIencode {

	public static String encodeURIComponent(String s) {
		if (s == null) {
			return "";
		}
		try {
			// URLEncoder uses form encoding, so + becomes %20 and five characters it escapes are
			// put back, e.g. "a b!" gives a%20b!.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
					.replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}
}
