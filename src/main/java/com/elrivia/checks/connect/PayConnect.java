/*
 * Registers a paid install with the server. getInstance calls RobotConnect.askServer for
 * payReg.asp on a new thread, and posts onRegSuccess to the main thread only when the trimmed
 * reply is exactly 1. The listener is one static slot read when the post runs, so a null listener
 * drops the event and a failed request gives no callback at all.
 */
package com.elrivia.checks.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 付费后向机器人服务器注册本机，服务器接受时通知RegSuccessListener
 */
public class PayConnect {
	private static RegSuccessListener listener;

	public static void getInstance(final Context context, final boolean isDebug, final int netType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strRtn = RobotConnect.askServer(context, "payReg.asp", isDebug, netType);
				if (strRtn != null && strRtn.trim().equals("1")) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onRegSuccess();
							}
						}
					});
				}
			}
		}).start();
	}

	public static void setOnRegSuccessListener(RegSuccessListener regSuccessListener) {
		listener = regSuccessListener;
	}

	public interface RegSuccessListener {
		void onRegSuccess();
	}
}
