/*
 * Static helpers shared by the app: fixed date formats, a login-status enum, month lengths and
 * weekdays from Calendar, the great-circle distance between two coordinates, and an install ID
 * kept in SharedPreferences. Apart from those preferences and the shared format objects, the class
 * holds no state.
 */
package com.lannelix.facecn.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * 公共数据：登录状态、日期格式与日期计算。
 */
public class CommonData {

	public enum LOGIN_STATUS {
		OFF, ON
	}

	/**
	 * SimpleDateFormat is not thread-safe; getDayOfWeekByDate locks DateFormat while parsing, and
	 * other shared uses need the same lock.
	 */
	public static final SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public static final SimpleDateFormat MonthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
	public static final SimpleDateFormat TimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	// 某年某月（1-12）的天数
	public static int getDaysByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current date's fields so only year and month count; Calendar months
		// start at 0, e.g. 2023, 2 gives 28 and 2024, 2 gives 29.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	// "yyyy-MM-dd" 的星期
	public static String getDayOfWeekByDate(String date) {
		try {
			Calendar c = Calendar.getInstance();
			synchronized (DateFormat) {
				c.setTime(DateFormat.parse(date));
			}
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the array from index
			// 0.
			return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		}
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	// 两个经纬度之间的距离（米）
	public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double a = Math.sin((r2 - r1) / 2), b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		double h = a * a + Math.cos(r1) * Math.cos(r2) * b * b;
		// Haversine formula on a sphere of radius 6378137 m; min(1, ...) keeps the argument of
		// asin in range when rounding pushes it above 1.
		return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	// 本机固定的标识
	public static String getDeviceUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
		String uuid = sp.getString("DEVICE_UUID", "");
		// The first call stores a random UUID, and later calls return the stored one; commit
		// writes synchronously before the value is returned.
		if (uuid.isEmpty()) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("DEVICE_UUID", uuid).commit();
		}
		return uuid;
	}
}
