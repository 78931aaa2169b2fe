/*
 * Blocking HTTP helpers over HttpURLConnection: a GET, a form POST and JPEG POSTs, all funnelled
 * into send. send writes an optional body, reads the whole response as UTF-8 text and disconnects
 * in a finally block. Failures, including error statuses, reach the caller as exceptions; on
 * Android these calls belong off the main thread.
 */
package com.lannelix.facecn.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 服务器通信：每个方法返回应答正文。
 */
public class HttpSend {

	/**
	 * Connect and read timeouts in milliseconds, 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;

	public static String get(String url) throws Exception {
		return send(url, "GET", null, null);
	}

	// 参数作为表单字段发送（可为 null）
	public static String post(String url, Map<String, String> params) throws Exception {
		// Each key and value is encoded and joined as k=v&k=v; a null map sends an empty body with
		// a zero length.
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URIencode.encodeURIComponent(e.getKey())).append('=')
						.append(URIencode.encodeURIComponent(e.getValue()));
			}
		}
		return send(url, "POST", "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
	}

	// 图片以 JPEG 作为正文发送
	public static String post(String url, Map<String, String> params, Bitmap image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG quality; the whole image is held in memory before
		// sending.
		image.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return post(url, params, out.toByteArray());
	}

	public static String post(String url, Map<String, String> params, byte[] image) throws Exception {
		return send(url, "POST", "image/jpeg", image);
	}

	private static String send(String url, String method, String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length mode sends Content-Length and streams the body instead of buffering
				// it inside the connection.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			// getInputStream throws an IOException for error status codes, so the body of such
			// responses is never read.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
