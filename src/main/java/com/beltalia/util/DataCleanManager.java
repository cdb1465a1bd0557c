/*
 * Deletes each entry directly inside the app's databases folder. Non-empty subfolders stay,
 * because File.delete fails on them.
 */
package com.beltalia.util;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的数据库文件（与设置页统计大小的目录相同）
 */
public class DataCleanManager {
	public static void cleanDatabases(Context context) {
		File[] files = new File("data/data/" + context.getPackageName() + "/databases").listFiles();
		// listFiles returns null when the folder is missing, and then nothing is deleted.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
