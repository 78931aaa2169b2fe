/*
 * Part of the server stand-in (see StubServer): the one in-memory store, a set of tables of JSON
 * records, loaded from the seed file seed.json beside the stand-in (the folder is the system
 * property facecn.stub.dir, stubs/server by default), and the photos it serves.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Store {

	private static JSONObject sTables;
	private static final Map<String, byte[]> sPhotos = new HashMap<String, byte[]>();
	private static int sNextId;

	static File dir() {
		return new File(System.getProperty("facecn.stub.dir", "stubs/server"));
	}

	static synchronized void load() throws Exception {
		sTables = new JSONObject(new String(Files.readAllBytes(new File(dir(), "seed.json").toPath()), "UTF-8"));
		sPhotos.clear();
		sNextId = 1000;
		// A seeded record dated "DaysAgo" days before today at "Time" gets its DateTime now.
		for (Iterator<String> it = sTables.keys(); it.hasNext();) {
			for (JSONObject o : all(it.next(), null, null)) {
				if (o.has("DaysAgo")) {
					Calendar day = Calendar.getInstance();
					day.add(Calendar.DATE, -o.getInt("DaysAgo"));
					o.put("DateTime", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " " + o.getString("Time"));
				}
			}
		}
	}

	public static synchronized JSONArray table(String name) {
		JSONArray t = sTables.optJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			try {
				sTables.put(name, t);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return t;
	}

	/** The records of a table whose field equals the value (all records when key is null). */
	public static List<JSONObject> all(String name, String key, Object value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray t = table(name);
		for (int i = 0; i < t.length(); i++) {
			JSONObject o = t.optJSONObject(i);
			if (key == null || String.valueOf(value).equals(o.optString(key))) {
				list.add(o);
			}
		}
		return list;
	}

	/** The first record whose field equals the value, or null. */
	public static JSONObject find(String name, String key, Object value) {
		List<JSONObject> list = all(name, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	public static JSONObject add(String name, JSONObject record) {
		table(name).put(record);
		return record;
	}

	public static void remove(String name, JSONObject record) {
		JSONArray t = table(name);
		for (int i = t.length() - 1; i >= 0; i--) {
			if (t.opt(i) == record) {
				t.remove(i);
			}
		}
	}

	/** A new id with the prefix, unique in this store. */
	public static synchronized String newId(String prefix) {
		return prefix + (sNextId++);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A copy of a record with only the named fields. */
	public static JSONObject pick(JSONObject o, String... keys) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : keys) {
			r.put(k, o.opt(k));
		}
		return r;
	}

	/** Sorts records by their DateTime, the newest or the oldest first. */
	public static void sortByTime(List<JSONObject> items, final boolean newestFirst) {
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = a.optString("DateTime").compareTo(b.optString("DateTime"));
				return newestFirst ? -c : c;
			}
		});
	}

	/** Keeps a posted picture and gives the name it is served under. */
	public static synchronized String savePhoto(byte[] jpeg) {
		String name = newId("ph") + ".jpg";
		sPhotos.put(name, jpeg);
		return name;
	}

	/** The bytes of a photo: a posted one, or a file of the seed's photos folder. */
	public static synchronized byte[] photo(String name) throws Exception {
		byte[] b = sPhotos.get(name);
		File f = new File(new File(dir(), "photos"), name);
		if (b == null && !name.contains("/") && f.isFile()) {
			b = Files.readAllBytes(f.toPath());
		}
		return b;
	}

	/** The absolute URL the app loads a photo from, "" for none. */
	public static String photoUrl(String name) {
		return name == null || name.isEmpty() ? "" : "http://127.0.0.1:" + StubServer.port() + "/photo/" + name;
	}
}
