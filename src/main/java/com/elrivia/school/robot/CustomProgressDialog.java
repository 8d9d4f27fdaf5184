/*
 * Loading dialog built from a custom theme and layout. Use createDialog, or set the layout
 * yourself, before setMessage, because setMessage looks up its TextView in that layout.
 */
package com.elrivia.school.robot;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 带提示文字的加载对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context, boolean canceledOnTouchOutside) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return dialog;
	}

	public void setMessage(String strMessage) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(strMessage);
	}
}
