/*
 * Reads a String meta-data entry from this app's manifest; it returns null when there is no
 * meta-data, the key is missing, the value is not a string, or the package lookup fails.
 */
package com.elrivia.school.robot;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	// 读取AndroidManifest.xml中该名称的meta-data值
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
