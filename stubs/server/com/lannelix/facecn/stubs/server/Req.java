/*
 * Part of the server stand-in (see StubServer): one request, with its query and form parameters
 * by lower-case name (the app spells the same parameter in several cases) and its raw body.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Req {

	public final String method;
	public final byte[] body;
	public final String host;
	private final String mContentType;
	private final Map<String, String> mParams = new HashMap<String, String>();

	Req(String method, String rawQuery, String contentType, byte[] body, String host) throws Exception {
		this.method = method;
		this.body = body;
		this.host = host;
		mContentType = contentType == null ? "" : contentType;
		parse(rawQuery);
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, "UTF-8"));
		}
	}

	private void parse(String s) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			key = URLDecoder.decode(key, "UTF-8").toLowerCase();
			// The first of a repeated parameter wins.
			if (!mParams.containsKey(key)) {
				mParams.put(key, URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"));
			}
		}
	}

	/** The parameter, or "" when absent. */
	public String get(String name) {
		String v = mParams.get(name.toLowerCase());
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		return mParams.containsKey(name.toLowerCase());
	}

	/** The non-empty parameter, or a failure answer naming it. */
	public String need(String name) throws Api.Fail {
		String v = get(name);
		if (v.isEmpty()) {
			throw new Api.Fail(1, "缺少参数 " + name);
		}
		return v;
	}

	/** The posted picture, or null when the body holds none. */
	public byte[] image() {
		return body.length > 0 && mContentType.startsWith("image/") ? body : null;
	}

	/** The session of the Token parameter: its person and school; fails when it names none. */
	public Session session() throws Api.Fail {
		Session s = Session.of(get("Token"));
		if (s == null) {
			throw new Api.Fail(401, "登录已失效");
		}
		return s;
	}

	/** The logged-in person's record. */
	public JSONObject person() throws Api.Fail {
		return session().person;
	}
}
