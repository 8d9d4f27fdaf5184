/*
 * Network helpers for the server-check, download and news code. getAPNType sorts the active
 * connection into one of the int codes, and openConnection uses that code to decide whether to go
 * through the system default HTTP proxy. getBytes and getText build on openConnection to read a
 * whole response body. They turn any non-200 status or I/O failure into null, so callers need only
 * a null check. The other helpers read the ANDROID_ID setting, Base64-encode bytes on one line,
 * and look for running services or installed packages by exact name.
 */
package com.elrivia.checks.connect;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

public class CodeUtils {

	/**
	 * Network type codes returned by getAPNType and passed back as netType; only CMWAP changes how
	 * openConnection connects.
	 */
	public static int CMWAP = 1;
	public static int CMNET = 2;
	public static int WIFI = 3;
	public static int NONET = -1;
	// 应用市场渠道，与推送标签一致
	public static String mChannel = "eoemarket";

	// 当前网络类型：CMWAP、CMNET、WIFI，无网络时为NONET
	public static int getAPNType(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// A null active network means no connection, so NONET comes back before any type check;
		// unlike isNetworkAvailable, a non-null network counts here even if it is not yet
		// connected.
		if (networkInfo == null) {
			return NONET;
		}
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		// Any non-Wi-Fi network whose extra info equals cmwap, ignoring case, is CMWAP; every
		// other mobile or other network falls through to CMNET.
		if ("cmwap".equalsIgnoreCase(networkInfo.getExtraInfo())) {
			return CMWAP;
		}
		return CMNET;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	// 参数为秒
	public static void Sleep(int nSecond) {
		try {
			// The 1000L makes the multiply a long one, so large second counts cannot overflow int;
			// an interrupt ends the sleep early and is only printed.
			Thread.sleep(nSecond * 1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 本机机器码
	public static String GetMachineCode(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// 机器码的传输形式，服务器按Base64读回
	public static String encode(byte[] data) {
		// NO_WRAP keeps the result on one line with no trailing newline, so it can be placed in a
		// URL query after URL-encoding.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services) {
			if (service.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	// 是否安装了该应用
	public static boolean isAvilible(Context context, String packageName) {
		// Flags 0 asks for basic info on every installed package; the loop stops at the first
		// exact package-name match.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			if (info.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	// CMWAP时通过默认代理访问
	public static HttpURLConnection openConnection(String strUrl, int netType) throws IOException {
		URL url = new URL(strUrl);
		HttpURLConnection conn;
		if (netType == CMWAP) {
			// Only CMWAP routes through the proxy host and port from android.net.Proxy's defaults;
			// every other type connects directly.
			conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort())));
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		// Both timeouts are in milliseconds, 12 s to connect and 16 s to read, so a stalled
		// network ends in an IOException and does not block the calling thread forever.
		conn.setConnectTimeout(12000);
		conn.setReadTimeout(16000);
		return conn;
	}

	// 返回页面的内容，访问失败时为null
	public static byte[] getBytes(String strUrl, int netType) {
		try {
			HttpURLConnection conn = openConnection(strUrl, netType);
			// Any status other than 200, including 206 Partial Content, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads 4 KB at a time until end of stream and keeps the whole body in memory.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	// 返回页面的UTF-8文本，访问失败时为null
	public static String getText(String strUrl, int netType) {
		byte[] data = getBytes(strUrl, netType);
		// The body is always decoded as UTF-8, whatever charset the server declares.
		return data == null ? null : new String(data, Charset.forName("UTF-8"));
	}
}
