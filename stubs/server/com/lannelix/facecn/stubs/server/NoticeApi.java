/*
 * Part of the server stand-in (see StubServer): the page of the school's system notices, which
 * the app shows in a WebView.
 */
package com.lannelix.facecn.stubs.server;

import android.text.TextUtils;

import org.json.JSONObject;

public class NoticeApi {

	public static String Page(Req r) throws Exception {
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		for (JSONObject n : Store.all("notices", "AppID", r.session().appID)) {
			page.append("<h3>").append(TextUtils.htmlEncode(n.getString("Title"))).append("</h3><p>")
					.append(TextUtils.htmlEncode(n.getString("DateTime"))).append("</p><p>")
					.append(TextUtils.htmlEncode(n.getString("Content"))).append("</p>");
		}
		return page.append("</body></html>").toString();
	}
}
