/*
 * A file cache in the ACache folder of the app cache directory. put writes an expiry time in
 * milliseconds, a newline and then the value, all in UTF-8. getAsString returns the value only
 * while that time is still in the future, and deletes the file otherwise. One shared instance is
 * kept and rebuilt only when the folder path differs.
 */
package com.beltalia.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用缓存目录下的简单文件缓存，每个文件第一行是过期时间
 */
public class ACache {
	private static ACache mInstance;
	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		// Creates the folder if it is missing. The result of the call is ignored.
		cacheDir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		if (mInstance == null || !mInstance.cacheDir.equals(dir)) {
			mInstance = new ACache(dir);
		}
		return mInstance;
	}

	/**
	 * key is used directly as the file name, so it must be a valid file name, and an existing
	 * entry is overwritten. saveTime is in seconds, so 3600 keeps the value for one hour.
	 */
	public void put(String key, String value, int saveTime) {
		try {
			FileOutputStream out = new FileOutputStream(new File(cacheDir, key));
			// 1000L makes the product a long, so a large saveTime does not overflow int.
			out.write((System.currentTimeMillis() + saveTime * 1000L + "\n" + value).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 不存在或已过期时返回null，过期文件同时删除
	 */
	public String getAsString(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			String text = new String(data, "UTF-8");
			// Only the first newline splits expiry from value, so the value may contain newlines
			// of its own.
			int i = text.indexOf('\n');
			// A malformed header throws, is caught, and falls through to deletion just like an
			// expired entry.
			if (System.currentTimeMillis() < Long.parseLong(text.substring(0, i))) {
				return text.substring(i + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		file.delete();
		return null;
	}
}
