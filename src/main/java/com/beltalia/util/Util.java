/*
 * Static helpers: a network check, a phone number check, dp conversion, folder size and size
 * formatting, date reformatting, exact decimal multiplication, distances between coordinates, and
 * a coordinate conversion.
 */
package com.beltalia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.baidu.mapapi.model.LatLng;
import com.beltalia.bean.CinemaInfo;
import com.beltalia.service.BaiduLocationService;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class Util {

	/**
	 * Milliseconds since the epoch, as used for time_stamp in signed requests.
	 */
	public static long getTimeStamp() {
		return System.currentTimeMillis();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, so false is returned.
		return info != null && info.isConnected();
	}

	/**
	 * 11位手机号，以1开头
	 */
	public static boolean isMobileNum(String mobile) {
		// Must match the whole string: 13800000000 passes, while 12 digits or a leading 2 fail. A
		// null argument throws.
		return mobile.matches("1\\d{10}");
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// which becomes 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * 文件夹大小（字节），文件夹不存在时为0
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Recurses into subfolders, so nested files are counted too.
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * 格式化大小：不足1KB为"512.0Byte(s)"，其余保留两位小数
	 */
	public static String getFormatSize(long size) {
		if (size < 1024) {
			// For example, 512 gives 512.0Byte(s); the double conversion adds the .0.
			return (double) size + "Byte(s)";
		}
		String[] units = { "KB", "MB", "GB" };
		// Divides by 1024 until the value is below 1024 or the unit is GB. So 1536 gives 1.50KB,
		// 3145728 gives 3.00MB, and larger values stay in GB.
		double value = size / 1024.0;
		int i = 0;
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP)
				.toPlainString() + units[i];
	}

	/**
	 * 服务器时间 yyyy-MM-dd HH:mm:ss 转为 yyyy-MM-dd HH:mm
	 */
	public static String getDate(String date) throws ParseException {
		// Drops the seconds. Input that lacks the seconds part throws ParseException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
	}

	public static double mul(String v1, String v2) {
		// Multiplies the decimal strings exactly and then converts the result. For example, 45.0
		// and 2 give 90.0. A non-numeric string throws.
		return new BigDecimal(v1).multiply(new BigDecimal(v2)).doubleValue();
	}

	/**
	 * 两点间的球面距离（米）
	 */
	private static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		// Haversine formula on a sphere of radius 6378137 metres, with inputs in degrees.
		double a = Math.toRadians(lat1);
		double b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b)
				* Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6378137 * Math.asin(Math.sqrt(h));
	}

	/**
	 * 距离文字：不足1公里为"850m"，否则为"1.2km"
	 */
	public static String getDistanceDes(double lng1, double lat1, double lng2, double lat2) {
		double d = getDistance(lng1, lat1, lng2, lat2);
		long m = Math.round(d);
		// Rounds to whole metres first, so 999.6 becomes 1000 and is shown in km as 1.0km.
		// Otherwise tenths of a kilometre are kept: 1234 m gives round(12.34) = 12, shown as
		// 1.2km.
		return m < 1000 ? m + "m" : Math.round(d / 100) / 10.0 + "km";
	}

	/**
	 * Stores each cinema's distance in metres from the current location. The coordinates are
	 * strings, and an unparsable one throws and stops the loop.
	 */
	public static void setDistancs(List<CinemaInfo> cinemas, BaiduLocationService location) {
		for (CinemaInfo cinema : cinemas) {
			cinema.setDistance(getDistance(location.getLng(), location.getLat(),
					Double.parseDouble(cinema.getLongtitude()),
					Double.parseDouble(cinema.getLatitude())));
		}
	}

	/**
	 * 火星坐标(GCJ-02)转百度坐标(BD-09)
	 */
	public static LatLng transBaidu(double lat, double lng) {
		// Computed in polar form. The result is latitude first, in the same order as the
		// arguments.
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * Math.PI * 3000.0 / 180.0);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * Math.PI * 3000.0 / 180.0);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}
}
