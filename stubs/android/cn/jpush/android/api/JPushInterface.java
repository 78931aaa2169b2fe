/*
 * Stand-in for the JPush push service's client (not served by any registry): it keeps what the
 * app sets, and a push reaches the app as a broadcast to service.MyReceiver, as JPush delivers it.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

	static boolean sDebugMode;
	static Context sContext;
	static String sAlias;
	static Set<String> sTags;
	static final Map<Integer, BasicPushNotificationBuilder> sBuilders = new HashMap<Integer, BasicPushNotificationBuilder>();

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		sAlias = alias;
		sTags = tags;
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	/**
	 * Reports success (0) at once; real JPush calls back asynchronously.
	 */
	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		sBuilders.put(id, builder);
	}
}
