/*
 * A dialog whose theme and content view are both fixed once, at construction.
 */
package com.elrivia.school.robot.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 显示指定内容视图的对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme, View content) {
		super(context, theme);
		setContentView(content);
	}
}
