/*
 * Empties the cache, databases, shared_prefs and files directories, all found under the parent of
 * getFilesDir. It goes into subfolders first so each one is empty before its own delete; the four
 * top directories themselves stay.
 */
package com.elrivia.school.robot;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存、数据库、SharedPreferences和文件
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context) {
		File dataDir = context.getFilesDir().getParentFile();
		deleteFilesByDirectory(context.getCacheDir());
		deleteFilesByDirectory(new File(dataDir, "databases"));
		deleteFilesByDirectory(new File(dataDir, "shared_prefs"));
		deleteFilesByDirectory(context.getFilesDir());
	}

	private static void deleteFilesByDirectory(File directory) {
		File[] files = directory.listFiles();
		// listFiles gives null for a missing or unreadable directory, so absent folders are
		// skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFilesByDirectory(file);
			}
			file.delete();
		}
	}
}
