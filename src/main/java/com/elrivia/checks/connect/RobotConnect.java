/*
 * Runs the registration check. getInstance calls askServer for robotChecks.asp on a new thread and
 * posts onNoPayShow to the main thread through the single static listener. askServer is shared
 * with PayConnect and blocks while it fetches, so it belongs on a background thread.
 */
package com.elrivia.checks.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 软件注册检查：向机器人服务器询问本机（机器码、渠道）是否已付费，服务器未确认时通知PayShowListener
 */
public class RobotConnect {
	private static final String strServerUrl = "http://www.robot-server.example/robot/";
	private static PayShowListener listener;

	public static void getInstance(final Context context, final boolean isDebug, final int netType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strRtn = askServer(context, "robotChecks.asp", isDebug, netType);
				// 服务器有应答但未确认付费
				if (strRtn != null && !strRtn.trim().equals("1")) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onNoPayShow();
							}
						}
					});
				}
			}
		}).start();
	}

	// 带上本机机器码和渠道访问服务器页面，返回应答，访问失败时为null
	static String askServer(Context context, String strPage, boolean isDebug, int netType) {
		String strRtn = null;
		try {
			// The ANDROID_ID string is turned into bytes with the platform default charset and
			// Base64-encoded, then URL-encoded, because Base64 text can contain +, / and =.
			String strCode = CodeUtils.encode(CodeUtils.GetMachineCode(context).getBytes());
			strRtn = CodeUtils.getText(strServerUrl + strPage + "?machinecode="
					+ URLEncoder.encode(strCode, "UTF-8") + "&channel=" + CodeUtils.mChannel, netType);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// With isDebug set, the page name and reply are logged, and a failed request shows as
		// null.
		if (isDebug) {
			Log.d("RobotConnect", strPage + ": " + strRtn);
		}
		return strRtn;
	}

	public static void setOnPayShowListener(PayShowListener payShowListener) {
		listener = payShowListener;
	}

	public interface PayShowListener {
		void onNoPayShow();
	}
}
