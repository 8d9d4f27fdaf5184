/*
 * Writes a Bitmap as PNG into a robot folder on external storage and returns the file path;
 * SaveResToSD decodes a resource first and then hands it to saveToSD.
 */
package com.elrivia.school.robot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片保存为外部存储上的PNG文件
 */
public class ScreenShot {

	// 保存到外部存储的robot目录，返回文件路径
	public static String saveToSD(Bitmap bitmap, String strName) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "robot");
		// mkdirs runs only when the folder is missing, and if it fails the method throws with the
		// directory in the message.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建目录：" + dir);
		}
		File file = new File(dir, strName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value has no effect; the finally closes the stream
			// even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file.getPath();
	}

	public static String SaveResToSD(Context context, int resId, String strName) throws IOException {
		return saveToSD(BitmapFactory.decodeResource(context.getResources(), resId), strName);
	}
}
