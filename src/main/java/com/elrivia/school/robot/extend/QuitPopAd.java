/*
 * The single instance is created on the first getInstance call. show displays MainActivity's ad
 * first and then a confirm dialog; confirming closes the dialog and finishes the given activity,
 * while the negative button only dismisses it.
 */
package com.elrivia.school.robot.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elrivia.school.robot.MainActivity;

/**
 * 退出提示：展示暂停页广告，确定后退出，取消则留下
 */
public class QuitPopAd {
	private static QuitPopAd instance;

	public static QuitPopAd getInstance() {
		if (instance == null) {
			instance = new QuitPopAd();
		}
		return instance;
	}

	public void show(final Activity activity) {
		MainActivity.theAd.showAd(activity);
		new AlertDialog.Builder(activity)
				.setTitle("退出提示")
				.setMessage("确定要退出当前应用吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						activity.finish();
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
